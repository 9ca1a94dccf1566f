/*
 * Second step of sign-in: checks the password for the phone number passed from LoginActivity and
 * posts both to the login-check endpoint. On start it reads the "userName" and "userPhone" extras
 * and greets the user by nickname, or by phone if there is no nickname. The response code picks
 * the outcome. Code 5 shows a wrong-password toast. Code 0 with data stores the session and login
 * details, clears the activity stack and opens the web-view home page. Any other reply shows the
 * server's message. The forgot-password link opens CheckPhoneNumberActivity with the same phone.
 */
package com.rallevel.managermoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.AnimationUtil;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ProgressDialogUtil;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;
import com.rallevel.managermoney.webview.CommonWebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 用户输入密码登录
 */
public class LoginPwdActivity extends BaseActivity implements View.OnClickListener,ResponseListener {
    //输入密码的输入框
    private EditText etUserPwd;
    //登录按钮
    private Button btnLogin;
    /**
     * Shows the greeting: nickname plus the welcome-back string, or phone plus it.
     */
    private TextView tvWelcome;

    //从登录界面传过来的用户信息
    private String usrNickName;
    /**
     * Phone from the "userPhone" extra. It is sent as the cellphone param and saved on success,
     * and it stays null if the extra is absent.
     */
    private String usrPhone;
    /**
     * Password from the last accepted click, kept so onResponse saves the same value that was
     * sent.
     */
    private String usrPsw;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_pwd);
        ManageMoneyApp.pushStack(this);
        this.etUserPwd = (EditText) findViewById(R.id.et_user_pwd);
        this.btnLogin = (Button) findViewById(R.id.btn_login);
        tvWelcome = (TextView) findViewById(R.id.tv_welcome);
        RelativeLayout pwdLayout = (RelativeLayout) findViewById(R.id.pwd_layout);
        textView = (TextView) findViewById(R.id.login_forgit_pwd);
        btnLogin.setOnClickListener(this);
        textView.setOnClickListener(this);
        AnimationUtil.hideshowAnimator(pwdLayout);
        // Runs after the views are bound, because it writes into tvWelcome.
        init();
    }

    //界面的数据填入
    private void init(){
        Intent intent = getIntent();
        if (intent.hasExtra("userName")){
            usrNickName = intent.getStringExtra("userName");
        }
        if (intent.hasExtra("userPhone")){
            usrPhone = intent.getStringExtra("userPhone");
            Logutil.e("登陆界面手机号",usrPhone);
        }
        // The nickname is preferred; if it is missing or empty, the greeting falls back to the
        // phone number.
        if (!TextUtils.isEmpty(usrNickName)){
            tvWelcome.setText(usrNickName + getString(R.string.welcome_go_back));
            Logutil.e("微信过来的数据",usrNickName + getString(R.string.welcome_go_back));
        }else {
            tvWelcome.setText(usrPhone + getString(R.string.welcome_go_back));
        }
    }

    @Override
    public void initNavigationBarView() {
        setNavigationBarView(R.layout.common_navigation_bar);
        setNavigationTitle("管钱");
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        //登录按钮
        if (view.getId() == R.id.btn_login){
            usrPsw = etUserPwd.getText().toString();
            // Empty passwords and passwords rejected by MatchUtils.isPwdRight stop here with a
            // toast, and no request is sent.
            if (TextUtils.isEmpty(usrPsw)) {
                ToastUtils.showToast(this, getString(R.string.pwd_no_cant_empty));
                AnimationUtil.showAnimation(this.btnLogin);
                return;
            }
            if (!MatchUtils.isPwdRight(usrPsw)) {
                ToastUtils.showToast(this, getString(R.string.pwd_length));
                AnimationUtil.showAnimation(this.btnLogin);
                return;
            }
            ProgressDialogUtil.showLoading(this);
            //请求接口
            String url = ApiConfig.getApiUrlLoginCheck();
            GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, url, UserInfoEntity.class, this);
            HashMap<String, String> headers = new HashMap<String, String>();
            HashMap<String, String> params = new HashMap<String, String>();
            // The fixed sessionId header matches the lookup request, since no session exists until
            // this call succeeds.
            headers.put("sessionId", "undefined");
            params.put("cellphone", usrPhone);
            params.put("password", usrPsw);
            gsonRequest.setHeaders(headers);
            gsonRequest.setParams(params);
            ManageMoneyApp.getSingleton().addToRequestQueue(gsonRequest);
        }

        //忘记密码
        if (view.getId() == R.id.login_forgit_pwd){
            Intent intentforget = new Intent(this,CheckPhoneNumberActivity.class);
            // Passes the phone under the lowercase key "userphone".
            intentforget.putExtra("userphone",usrPhone);
            startActivity(intentforget);
            overridePendingTransition(R.anim.right_center, R.anim.center_left);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network or parse failure closes the loading dialog and shows a generic error; the
        // password field is left as typed.
        ProgressDialogUtil.dismiss(this);
        defaultLogger.e(volleyError.toString());
        ToastUtils.showToast(this,getString(R.string.net_work_error));
    }

    @Override
    public void onResponse(Object response) {
        if (response != null){
            ResponseEntity<UserInfoEntity> responseEntity = (ResponseEntity<UserInfoEntity>)response;
            Logutil.e("登录密码code","" + responseEntity.getCode());
            //密码错误
            if (responseEntity.getCode() == 5){
                ProgressDialogUtil.dismiss(this);
                ToastUtils.showToast(this,getString(R.string.pwd_error_afresh_input));
            }else if (responseEntity.getCode() == 0 && responseEntity.getData() != null){ //正确就去首页
                UserInfoEntity userInfoEntity = responseEntity.getData();
                if (userInfoEntity != null){
                    String userId = userInfoEntity.getId();
                    String sessionId = userInfoEntity.getSessionId();
                    String userCellphoneNumber = userInfoEntity.getCellphone();
                    String invitationCode = userInfoEntity.getInvitationCode();
                    boolean isRealName = userInfoEntity.getIsRealName();
                    boolean is_set_pay_password = userInfoEntity.getSetPayPassword();
                    String nickName = userInfoEntity.getNickname();
                    CacheUtils.putString(this, "userId", userId);
                    CacheUtils.putString(this, "sessionId", sessionId);
                    ProgressDialogUtil.dismiss(this);
                    UserPrivacyModule userPrivacyModule = new UserPrivacyModule();
                    // Saves the locally held phone, password and nickname from the intent, not the
                    // server's cellphone or nickname, together with the server's sessionId and
                    // invitation code.
                    userPrivacyModule.save(this, usrPhone, usrPsw, "", usrNickName, responseEntity.getData().getSessionId(),
                            responseEntity.getData().getInvitationCode());
                    CacheUtils.putBoolean(this,"is_open_main_pager",true);
                    Gson gson = new Gson();
                    String loginResult = gson.toJson(userInfoEntity);
                    userPrivacyModule.saveLoginInfo(this,loginResult);
                    // Clears ManageMoneyApp's stack, which both login screens joined through
                    // pushStack in onCreate. This happens before the home page starts.
                    ManageMoneyApp.clearStack();
                    Intent intent = new Intent(this, CommonWebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The home page URL is built from the server's fields, including its cellphone
                    // and nickname, not from the local copies saved above.
                    intent.putExtra("url", ApiConfig.getApiUrlLoadFirstPage(userId, sessionId, userCellphoneNumber, invitationCode,isRealName,is_set_pay_password,"","",nickName));

                    // Records the sign-in with the Umeng analytics SDK under the server's userId.
                    MobclickAgent.onProfileSignIn(userId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_center, R.anim.center_left);
                }
            }else { //其他情况提示服务器的信息
                ProgressDialogUtil.dismiss(this);
                ToastUtils.showToast(this, responseEntity.getMsg());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
