/*
 * Runs the second step of sign-up: it sets a password and registers the account using the phone,
 * SMS code and invite code that RegisterActivity put in the intent. A valid password starts a
 * registration request, with a loading dialog, that reports to this activity's own onResponse and
 * onErrorResponse. On success it caches the user's id and session, saves the login data through
 * UserPrivacyModule, clears the activity stack and opens the first page in a web view. The
 * protocol link opens the registration agreement in the same web view class.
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
import com.rallevel.managermoney.manager.StatisticsManager;
import com.rallevel.managermoney.model.RegisterStateEntity;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.AnimationUtil;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ProgressDialogUtil;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;
import com.rallevel.managermoney.webview.CommonWebViewActivity;

import java.util.HashMap;
import java.util.Map;

// 注册密码
public class RegisterPWDActivity extends BaseActivity implements View.OnClickListener, ResponseListener{
	
	/**
	 * Despite the view id editext_phone, this field holds the password the user types.
	 */
	private EditText etUsrPsw;

	private Button button;

	private String usrPhoneNum;
	private String userRequestCode;

	private String usrAuthCode;

	private String usrPassword;

	private TextView startline_deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.registerpwd);
		
		ManageMoneyApp.pushStack(this);

		etUsrPsw = (EditText) findViewById(R.id.editext_phone);

		button = (Button) findViewById(R.id.register_set);
		
		startline_deal =(TextView) findViewById(R.id.startline_deal);	
		RelativeLayout register_pwd_layout = (RelativeLayout) findViewById(R.id.register_pwd_layout);



		button.setOnClickListener(this);
		
		startline_deal.setOnClickListener(this);

		// The extras come from RegisterActivity's ValidateAuthCodeListenerImpl; if any is missing,
		// getStringExtra returns null and that null is put into the request maps.
		Intent intent = getIntent();
		usrPhoneNum = intent.getStringExtra("cellphone");
		usrAuthCode = intent.getStringExtra("authCode");
		userRequestCode =intent.getStringExtra("shareUserInvitationCode");

		AnimationUtil.hideshowAnimator(register_pwd_layout);

	}

	@Override
	public void initNavigationBarView() {
		setNavigationBarView(R.layout.common_navigation_bar);

		setNavigationTitle("设置登录密码");
	}

	@Override
	public void initViews() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_set:

			// Stored in a field because onResponse saves it again through UserPrivacyModule after
			// the server replies.
			usrPassword = etUsrPsw.getText().toString();

			// An empty password and one rejected by MatchUtils.isPwdRight each show a toast and
			// shake the button, and no request is sent.
			if (TextUtils.isEmpty(usrPassword)) {

				ToastUtils.showToast(RegisterPWDActivity.this,
						getString(R.string.pwd_no_cant_empty));

				AnimationUtil.showAnimation(button);
			} else if (!MatchUtils.isPwdRight(usrPassword)) {

				ToastUtils.showToast(RegisterPWDActivity.this,
						getString(R.string.input_right_pwd));
				
				AnimationUtil.showAnimation(button);

			} else {
				//开始注册
				ProgressDialogUtil.showLoading(this);
				String url = ApiConfig.getApiUrlRegister();
				// The response is parsed with RegisterStateEntity, and this activity itself
				// receives the callbacks.
				GsonRequest request = new GsonRequest(Request.Method.POST, url,
						RegisterStateEntity.class, this);
				Map<String, String> headers = new HashMap<String, String>();
				Map<String, String> params = new HashMap<String, String>();

				headers.put("sessionId", "undefined");
				headers.put("cellphone", usrPhoneNum);
				headers.put("userId", "");
				params.put("cellphone", usrPhoneNum);
				params.put("authCode", usrAuthCode);
				params.put("password", usrPassword);
				// shareCode is the invite code from the first step and may be an empty string.
				params.put("shareCode", userRequestCode);
				request.setParams(params);
				request.setHeaders(headers);
 				ManageMoneyApp.getSingleton().addToRequestQueue(request);
			}

			break;
			
		case R.id.startline_deal:
			
			//协议的点击事件
			Intent intent =new Intent(this,CommonWebViewActivity.class);
			intent.putExtra("url", ApiConfig.getRegisterProtocolUrl());
			startActivity(intent);
			
			break;

		default:
			break;
		}

	}

	/**
	 * volley 请求的回掉
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		
		ProgressDialogUtil.dismiss(this);
		ToastUtils.showToast(RegisterPWDActivity.this,
				getString(R.string.net_work_error));

	}

	@Override
	public void onResponse(Object o) {

		// The loading dialog is dismissed only for a non-null response; onErrorResponse dismisses
		// it on a network failure.
		if (o != null) {
			 ProgressDialogUtil.dismiss(this);
			// 请求成功
			ResponseEntity<RegisterStateEntity> responseEntity = (ResponseEntity<RegisterStateEntity>) o;
			// Success needs both code 0 and a data object, since the user's id, session and flags
			// below are read from that object.
			if (responseEntity.getCode() == 0 && responseEntity.getData() != null) {

				// 跳转到首页的
				ProgressDialogUtil.dismiss(this);
				//上传和统计数据
				UploadStatisticData();
				
				//获取到用户登录的信息
				RegisterStateEntity userModule = responseEntity
						.getData();
				String userId = userModule.getId();
				String sessionId = userModule.getSessionId();
				String userCellphoneNumber = userModule.getCellphone();
				String invitationCode =userModule.getInvitationCode();
				boolean isRealName =userModule.getIsRealName();
				boolean is_set_pay_password =userModule.getSetPayPassword();

				// userId and sessionId are cached under those keys, separately from the full login
				// JSON saved below.
				CacheUtils.putString(this, "userId", userId);
				CacheUtils.putString(this, "sessionId", sessionId);
				 ProgressDialogUtil.dismiss(this);
				
				//存储用户的信息到程序的结构实体中
				UserPrivacyModule module =new UserPrivacyModule();
				// The phone and password come from this screen's fields, and the two empty
				// arguments are passed as given.
				module.save(this, usrPhoneNum, usrPassword, "", "", responseEntity.getData().getSessionId(), responseEntity.getData().getInvitationCode());
				CacheUtils.putBoolean(this, "is_open_main_pager", true);//是否开启了首页
						
				//存储整个用户登录的信息
				Gson gson =new Gson();
				// Serialises the whole registration result to JSON so saveLoginInfo can store it
				// as one string.
				String jsonResult =gson.toJson(userModule);
				
				module.saveLoginInfo(this,jsonResult);
				
				// Clears every screen pushed with pushStack, including RegisterActivity and this
				// one, before the first page opens.
				ManageMoneyApp.clearStack();
				Intent intent = new Intent(RegisterPWDActivity.this,
						CommonWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The first-page URL is built from the registration result; the last three
				// arguments are empty strings.
				intent.putExtra("url", ApiConfig.getApiUrlLoadFirstPage(userId,sessionId,userCellphoneNumber,invitationCode,isRealName,is_set_pay_password,"","",""));
				startActivity(intent);
				overridePendingTransition(R.anim.right_center,
						R.anim.center_left);
						
			} else {// 注册失败，提示服务器的信息
				ToastUtils.showToast(RegisterPWDActivity.this,responseEntity.getMsg());
			}
		}

	}
	
	private void UploadStatisticData() {
		// Creates a StatisticsManager and posts the registration statistics; it is called only
		// after a successful registration.
		StatisticsManager statisticsManager =new StatisticsManager(this);
		statisticsManager.statistics_data_register_post();
	}

}
