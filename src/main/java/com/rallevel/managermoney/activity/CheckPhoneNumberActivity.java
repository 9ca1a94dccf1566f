/*
 * Verifies the phone number given by the previous screen in the forgot-password flow. The resend
 * button asks the server for a code and, once the send succeeds, starts a 60-second countdown on
 * TimeHandler that keeps the button disabled. Submitting checks the typed code locally and then
 * with the server. On success it opens ResetLoginPwdActivity and passes along the phone number and
 * the code. Both requests are Volley POSTs with the same cellphone, type and goUri values, queued
 * on ManageMoneyApp's request queue.
 */
package com.rallevel.managermoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.AuthCodeComman;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.utils.AnimationUtil;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ProgressDialogUtil;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机号码
 */
public class CheckPhoneNumberActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.login_forgetpwd_btn)
    private Button button;
    @ViewInject(R.id.login_code_btn)
    private Button buttoncode;
    @ViewInject(R.id.gorget_editext_code)
    private EditText editext;


    private String  userPhone; //上一界面传入的手机号码
    /**
     * Becomes true when a code send succeeds and false when the countdown reaches zero.
     */
    public boolean timeEnd = false;
    private String resetauthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        ManageMoneyApp.pushStack(this);//压栈
        // Injection has to follow setContentView because the annotated views only exist once the
        // layout is inflated.
        ViewUtils.inject(this);
        userPhone = getBeforeActivityUserPhone();

        Logutil.e("get Method userPhone",userPhone);


        RelativeLayout check_pwd_layout = (RelativeLayout) findViewById(R.id.check_pwd_layout);
        button.setOnClickListener(this);
        buttoncode.setOnClickListener(this);
        AnimationUtil.hideshowAnimator(check_pwd_layout);//加载显示动画/
        // timeHandler is created last, before any request can complete, because both response
        // listeners run later.
        timeHandler = new TimeHandler();
    }

    @Override
    public void initNavigationBarView() {
        setNavigationBarView(R.layout.common_navigation_bar);
        setNavigationTitle(getString(R.string.check_phone));
    }

    @Override
    public void initViews() {

    }

    public String getBeforeActivityUserPhone(){
        return getIntent().getStringExtra("userphone");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forgetpwd_btn://提交
                // The typed code is kept in a field so CheckAuthCodeImp can forward the same value
                // once the server accepts it.
                resetauthCode = editext.getText().toString();
                if(TextUtils.isEmpty(resetauthCode)){
                    ToastUtils.showToast(CheckPhoneNumberActivity.this,getString(R.string.auth_get_code));
                    AnimationUtil.showAnimation(button);
                }else{
                    // When the code fails MatchUtils' format check, nothing is sent and no message
                    // is shown.
                    if(MatchUtils.isVerificationCodeRight(resetauthCode)){
                        ProgressDialogUtil.showLoading(CheckPhoneNumberActivity.this);
                        String checkUrl = ApiConfig.getApiUrlCheckAuthCode();
                        GsonRequest checkrequest = new GsonRequest(Request.Method.POST, checkUrl, null, new CheckAuthCodeImp());
                        Map<String, String> headers = new HashMap<>();
                        Map<String, String> params = new HashMap<>();
                        // The sessionId header is sent as the literal text "undefined" in both
                        // requests.
                        headers.put("sessionId", "undefined");
                        params.put("cellphone", userPhone);
                        params.put("type", AuthCodeComman.FORGET_PWD_CODE);
                        params.put("authCode", resetauthCode);
                        params.put("goUri", "password_login_forget");
                        checkrequest.setHeaders(headers);
                        checkrequest.setParams(params);
                        ManageMoneyApp.getSingleton().addToRequestQueue(checkrequest);
                    }
                }
                break;
            case R.id.login_code_btn://再次获取
                String url = ApiConfig.getApiUrlGetAuthCode();
                GsonRequest request = new GsonRequest(Request.Method.POST, url, null, new GetAuthCodeListenerImpl());
                Map<String, String> headers = new HashMap<>();
                Map<String, String> params = new HashMap<>();
                headers.put("sessionId", "undefined");
                params.put("cellphone", userPhone);
                params.put("type", AuthCodeComman.FORGET_PWD_CODE);// 手机号验证
                // The request for a new code sends an empty authCode; only the check request
                // carries the typed value.
                params.put("authCode", "");//验证码。
                params.put("goUri","password_login_forget");//忘记密码
                request.setHeaders(headers);
                request.setParams(params);
                ManageMoneyApp.getSingleton().addToRequestQueue(request);
                break;
        }

    }

    /**
     * 验证码接口返回
     */
    public class GetAuthCodeListenerImpl implements ResponseListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ToastUtils.showToast(CheckPhoneNumberActivity.this,getString(R.string.net_work_error));
        }

        @Override
        public void onResponse(Object o) {
            // A null response is ignored without any message.
            if (o != null) {
                ResponseEntity entity = (ResponseEntity) o;
                Logutil.e("获取验证证码", "" + entity.getCode());
                int code = entity.getCode();
                if (code == 0) {
                    timeEnd = true;
                    // Trace of start(60): the button is disabled at once, ticks count altime from
                    // 60 down to 0 about once a second, and the tick after that, about 61 s after
                    // the send, enables the button again.
                    timeHandler.start(60);
                    ToastUtils.showToast(CheckPhoneNumberActivity.this,getString(R.string.auth_code_send_success));
                } else {
                    ToastUtils.showToast(CheckPhoneNumberActivity.this,getString(R.string.auth_code_send_error));
                }
            }
        }
       }

    private TimeHandler timeHandler;

    public class TimeHandler extends Handler {

        private boolean timeFlag = true;
        public int altime = 0;

        @Override
        public void handleMessage(Message msg) {
            // Runs once per tick; at zero it restores the button and stops without rescheduling,
            // ending the countdown.
            if (altime == 0) {
                timeEnd = false;
                buttoncode.setText(getString(R.string.register_check_repeat));//重新获取
                buttoncode.setEnabled(true);
            } else {
                altime--;
                buttoncode.setText("(重新获取" + (altime) + "s)");
                // When end() has cleared timeFlag, this tick still decrements but schedules no
                // further tick, so the button stays disabled.
                if (timeFlag) {
                    sleep(1000);
                }
            }
        }

        public void start(int time) {
            timeFlag = true;
            altime = time;
            // The first tick is scheduled before the button is disabled; both happen on the main
            // thread before any tick can run.
            sleep(1000);
            buttoncode.setEnabled(false);
            buttoncode.setText("重新获取"+"(" + altime + "s)");
        }

        public void sleep(long delayMillis) {
            // Removing pending what-0 messages first keeps at most one tick queued, so calling
            // start again restarts the countdown instead of running two at once.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        public void end() {
            timeFlag = false;
        }
    }


    /**
     * 验证码校验验证接口
     */

    public class CheckAuthCodeImp implements ResponseListener{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ProgressDialogUtil.dismiss(CheckPhoneNumberActivity.this);
            ToastUtils.showToast(CheckPhoneNumberActivity.this,getString(R.string.net_work_error));
        }

        @Override
        public void onResponse(Object o) {
            // The loading dialog is dismissed first in both the success and error paths, whatever
            // the result code is.
            ProgressDialogUtil.dismiss(CheckPhoneNumberActivity.this);
            if (o != null) {
                ResponseEntity entity = (ResponseEntity) o;
                Logutil.e("check校验验证码","" + entity.getCode());
                if(entity.getCode()==0){
                    // This activity is not finished here, so going back from the reset screen
                    // returns to this one.
                    Intent intent = new Intent(CheckPhoneNumberActivity.this,ResetLoginPwdActivity.class);
                    intent.putExtra("cellphone",userPhone);
                    intent.putExtra("authCode",resetauthCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_center,R.anim.center_left);
                }else if (entity.getCode() == -3){
                    // 无效验证码
                    ToastUtils.showToast(CheckPhoneNumberActivity.this, getString(R.string.error_code));
                }else{
                    ToastUtils.showToast(CheckPhoneNumberActivity.this, getString(R.string.auth_code_invalidation));
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all queued ticks stops handleMessage from updating buttoncode after the
        // activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        finish();
    }
}
