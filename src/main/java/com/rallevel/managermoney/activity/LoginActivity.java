/*
 * First step of sign-in: the user types a phone number, the screen checks it and posts a lookup
 * query to the server. The server's answer decides the next screen. When the answer carries user
 * data, the password screen opens with that user's nickname and phone. When it carries none, a
 * dialog offers registration, and its button opens RegisterActivity. On start the phone field is
 * prefilled from the cache: first from the "cellphone" key, then from "go_to_login_user_phone",
 * which overrides it if both are set.
 */
package com.rallevel.managermoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.utils.AnimationUtil;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.utils.DialogUtil;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ProgressDialogUtil;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;

import java.util.HashMap;

/**
 * 登录和注册的Activity
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Last number submitted, kept so the click handler and the request params use the same value.
     */
    private String phoneNum;
    // 手机
    private EditText login_editext;
    // 登录
    private Button login_btn;
    /**
     * User returned by the lookup; only its nickname and cellphone are read, to fill the extras
     * for LoginPwdActivity.
     */
    private UserInfoEntity userInfoEntity;
    private LinearLayout register_container;
    //隐藏软键盘的
    private ScrollView scrollView ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        ManageMoneyApp.pushStack(this);

        String checkPhoneNum = CacheUtils.getString(LoginActivity.this, "cellphone", "");
        if (!TextUtils.isEmpty(checkPhoneNum)) {
            login_editext.setText(checkPhoneNum);
        }
        //找回密码的返回数据
        String userPhoneNum = CacheUtils.getString(this,"go_to_login_user_phone","");
        // Checked after the "cellphone" key, so a number saved during password recovery wins when
        // both keys hold a value.
        if (!TextUtils.isEmpty(userPhoneNum)){
            login_editext.setText(userPhoneNum);
        }
        hideNavigationH(flContent);
        register_container = (LinearLayout) findViewById(R.id.register_container);
        scrollView= (ScrollView) findViewById(R.id.root_layout);
    }


    @Override
    public void initNavigationBarView() {
    }

    @Override
    public void initViews() {
        this.login_editext = (EditText) findViewById(R.id.login_editext);
        this.login_btn = (Button) findViewById(R.id.login_btn);
        RelativeLayout login_layout = (RelativeLayout) findViewById(R.id.login_layout);
        scrollView= (ScrollView) findViewById(R.id.root_layout);
        login_btn.setOnClickListener(this);
        AnimationUtil.hideshowAnimator(login_layout);
        try
        {
            // Touching the scroll area hides the keyboard. The handler returns the result of
            // hideSoftInputFromWindow, so the touch is consumed only when a keyboard was actually
            // hidden. If nothing has focus, it returns false and the scroll view handles the touch
            // normally.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager im = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    {
                        return im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn://登录
                phoneNum = login_editext.getText().toString();
                // Cached before validation, so the next start prefills whatever was typed, even an
                // empty or malformed number.
                CacheUtils.putString(LoginActivity.this, "cellphone", phoneNum);
                // Empty input and numbers rejected by MatchUtils.isMobileRight both stop here with
                // a toast and a button animation, and no request is sent.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast(this, getString(R.string.phone_not_empty));
                    AnimationUtil.showAnimation(this.login_btn);
                    return;
                } else if (!MatchUtils.isMobileRight(phoneNum)) {
                    ToastUtils.showToast(this, getString(R.string.input_right_phone));
                    AnimationUtil.showAnimation(this.login_btn);
                    return;
                }
                // Number kept under a separate key, alongside "cellphone".
                CacheUtils.putString(this,"go_to_register_user_phone",phoneNum);
                ProgressDialogUtil.showLoading(this);
                String url = ApiConfig.getApiUrlLoginQuery();
                defaultLogger.d("登录查询链接：" + url);
                GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, url, UserInfoEntity.class, this);
                HashMap<String, String> params = new HashMap<String, String>();
                HashMap<String, String> heads = new HashMap<String, String>();
                params.put("cellphone", phoneNum);
                // Sent before any login, so the sessionId header carries a fixed literal.
                heads.put("sessionId", "undefined");
                gsonRequest.setParams(params);
                gsonRequest.setHeaders(heads);
                // The request is asynchronous: the result arrives in onResponse or
                // onErrorResponse, with this activity as the listener.
                ManageMoneyApp.getSingleton().addToRequestQueue(gsonRequest);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // On any network or parse error the loading dialog closes and a generic network-error
        // toast is shown. The user stays on this screen.
        defaultLogger.d("volley error", volleyError.toString());
        ProgressDialogUtil.dismiss(this);
        ToastUtils.showToast(this, getString(R.string.net_work_error));
    }

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            ProgressDialogUtil.dismiss(this);
            // Although the request names UserInfoEntity.class, the reply is read as a
            // ResponseEntity wrapper, and the user is its data field.
            ResponseEntity<UserInfoEntity> responseEntity = (ResponseEntity<UserInfoEntity>) response;
            // A non-null data field means the number belongs to an account, so the user goes on to
            // enter a password. Null data means no account, so the registration dialog opens
            // instead.
            if (responseEntity.getData() != null) {
                userInfoEntity = responseEntity.getData();
                Intent ndIntent = new Intent(LoginActivity.this,LoginPwdActivity.class);
                ndIntent.putExtra("userName",userInfoEntity.getNickname());
                ndIntent.putExtra("userPhone",userInfoEntity.getCellphone());
                startActivity(ndIntent);
                overridePendingTransition(R.anim.right_center, R.anim.center_left);
            } else {
                DialogUtil.showGoToRegisterDialog(this, new DialogImpl());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    // 去注册
    private class DialogImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Runs when the registration dialog's button is pressed. It opens registration, then
            // closes the dialog through DialogUtil's static dismissDialog.
            Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(regIntent);
            overridePendingTransition(R.anim.right_center, R.anim.center_left);
            DialogUtil.dismissDialog();
        }
    }
}
