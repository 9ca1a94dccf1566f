/*
 * Sets a new login password for a phone number whose SMS code was checked before this screen
 * opened. It takes the phone and code from the starting intent and checks the typed password
 * locally. It then posts a reset request whose reply comes back to this activity. On success it
 * clears the activity stack, shows a toast and opens the login screen; otherwise it shows the
 * server's message.
 */
package com.rallevel.managermoney.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.utils.AnimationUtil;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;

import java.util.HashMap;
import java.util.Map;

//重置登录密码
public class ResetLoginPwdActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Filled by ViewUtils.inject in onCreate rather than by findViewById; it is null before that
     * call.
     */
    @ViewInject(R.id.forget_editext_code)
    private EditText forget_editext_code;
    private String userPhone;
    @ViewInject(R.id.rest_pwd_btn)
    private Button rest_pwd_btn;
    private String authCode;

    private String restpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_pwd);
        ManageMoneyApp.pushStack(this);
        // Must run after setContentView so the annotated views exist, and before rest_pwd_btn gets
        // its listener, or that call would fail on a null field.
        ViewUtils.inject(this);
        RelativeLayout reset_layout = (RelativeLayout) findViewById(R.id.reset_layout);

        getBeforeActivityPhoneAndAuthCode();

        rest_pwd_btn.setOnClickListener(this);
        // 设置页面动画
        AnimationUtil.hideshowAnimator(reset_layout);

    }

    /**
     * Reads the phone and SMS code passed by the starting screen; missing extras leave the fields
     * null, and that null is put into the request maps.
     */
    public void getBeforeActivityPhoneAndAuthCode() {
        Intent intent = getIntent();
        userPhone = intent.getStringExtra("cellphone");
        authCode = intent.getStringExtra("authCode");
    }

    @Override
    public void initNavigationBarView() {
        setNavigationBarView(R.layout.common_navigation_bar);
        setNavigationTitle(getString(R.string.reset_login_pwd));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rest_pwd_btn:
                // The field named forget_editext_code holds the new password; it is kept in a
                // field and sent as "password".
                restpwd = forget_editext_code.getText().toString();

                // Empty input and input rejected by MatchUtils.isPwdRight each get a toast and a
                // button shake, so only a well-formed password reaches the server.
                if (TextUtils.isEmpty(restpwd)) {
                    ToastUtils.showToast(ResetLoginPwdActivity.this, getString(R.string.pwd_no_cant_empty));
                    // 动画效果

                    AnimationUtil.showAnimation(rest_pwd_btn);

                } else if (!MatchUtils.isPwdRight(restpwd)) {
                    // 密码格式不正确

                    ToastUtils.showToast(ResetLoginPwdActivity.this, getString(R.string.input_right_pwd));

                    // 动画效果
                    AnimationUtil.showAnimation(rest_pwd_btn);
                } else {
                    //开始重置密码
                    String url = ApiConfig.getApiUrlResetPsw();
                    // No response class is given, and onResponse treats whatever arrives as a
                    // plain ResponseEntity.
                    GsonRequest request = new GsonRequest(Request.Method.POST, url, null, this);
                    Map<String, String> headers = new HashMap<String, String>();
                    Map<String, String> params = new HashMap<String, String>();
                    headers.put("sessionId", "undefined");
                    headers.put("cellphone", userPhone);
                    params.put("cellphone", userPhone);
                    params.put("password", restpwd);
                    // new_password is always sent empty; the chosen password goes in the password
                    // parameter.
                    params.put("new_password", "");
                    params.put("authCode", authCode);

                    request.setHeaders(headers);
                    request.setParams(params);
                    ManageMoneyApp.getSingleton().addToRequestQueue(request);
                }

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        defaultLogger.d(volleyError.toString());
        //网络请求失败
        ToastUtils.showToast(ResetLoginPwdActivity.this, getString(R.string.net_work_error));

    }

    @Override
    public void onResponse(Object o) {

        if (o != null) {
            ResponseEntity responseEntity = (ResponseEntity) o;
            // Only code 0 counts as success; any other code shows the server's message, and the
            // screen stays open for another try.
            if (responseEntity.getCode() == 0) {// 服务器返回的状态为成功 直接跳转到登录界面

                // Clears the screens pushed with pushStack, so the back button does not return to
                // the reset flow from the login screen.
                ManageMoneyApp.clearStack();

                ToastUtils.showToast(ResetLoginPwdActivity.this, getString(R.string.reset_pwd_success));

                Intent intent = new Intent(ResetLoginPwdActivity.this, LoginActivity.class);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_center, R.anim.center_left);
            } else {
                //提示服务器的信息

                ToastUtils.showToast(ResetLoginPwdActivity.this, responseEntity.getMsg());
            }

        }

    }

}
