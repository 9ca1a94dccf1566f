/*
 * Runs the first step of sign-up: it checks a phone number, asks the server for an SMS code,
 * counts down before a new code may be requested, and then checks the code the user typed. Tapping
 * the code button starts a chain of requests: a lookup of the phone number, then, only if no user
 * data comes back, a request to send the code, whose success starts TimeHandler. Tapping next
 * checks the optional invite code, the phone and the SMS code locally, then asks the server to
 * verify them. On success it opens RegisterPWDActivity with the phone, code and invite code. The
 * listeners read the shared fields phoneNum, authCode and requestCode when their responses arrive.
 */
package com.rallevel.managermoney.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.MatchUtils;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.utils.volley.GsonRequest;
import com.rallevel.managermoney.utils.volley.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btnRegister, btnGetAuthCode;

	private EditText etUsrPhone;
	private EditText etAuthCode;

	/**
	 * Read again from the input at the start of every click, so the listeners use the number from
	 * the latest click, not the one typed when their request was sent.
	 */
	private String phoneNum;

	/**
	 * Set true when the server reports the code was sent and false when the countdown reaches
	 * zero; nothing in this class reads it.
	 */
	public boolean timeEnd = false;

	private String authCode;

	/**
	 * Trimmed invite code; may be empty, and is passed on both as shareCode and to the password
	 * screen.
	 */
	private String requestCode;

	private EditText authcode_no_write;

	private TimeHandler timeHandler;

	private LinearLayout register_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		// Registers this screen on the app-wide stack, which RegisterPWDActivity clears after a
		// successful registration.
		ManageMoneyApp.pushStack(this);
		// 设置背景
		initFrameAnimation();
		btnRegister = (Button) findViewById(R.id.register_next);
		RelativeLayout register_layout = (RelativeLayout) findViewById(R.id.register_layout);
		// 文本输入框的父容器
		register_container = (LinearLayout) findViewById(R.id.register_container);

		// 邀请码
		authcode_no_write = (EditText) findViewById(R.id.authcode_no_write);

		btnRegister.setOnClickListener(this);

		btnGetAuthCode = (Button) findViewById(R.id.regist_code_btn);
		btnGetAuthCode.setOnClickListener(this);
		etUsrPhone = (EditText) findViewById(R.id.editext_phone);
		etAuthCode = (EditText) findViewById(R.id.editext_code);

		AnimationUtil.hideshowAnimator(register_layout);

		// Built on the main thread inside onCreate, so its messages run on that thread's looper
		// and may update the button directly.
		timeHandler = new TimeHandler();

		init();
	}

	/**
	 * Pre-fills the phone field from the cache entry "go_to_register_user_phone" when it holds a
	 * non-empty value; otherwise the field is left as the layout defines it.
	 */
	private void init() {
		// 填入之前缓存的手机号
		String userPhone = CacheUtils.getString(RegisterActivity.this,
				"go_to_register_user_phone", "");

		if (!TextUtils.isEmpty(userPhone)) {
			etUsrPhone.setText(userPhone);
		}
	}

	/**
	 * 设置图片背景为动画
	 */
	private void initFrameAnimation() {
		ImageView speakerImage = (ImageView) findViewById(R.id.id_speaker);

		speakerImage.setBackgroundResource(R.drawable.frameanimation);
		// The cast works only if the frameanimation drawable is an animation list; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable frameAnimation = (AnimationDrawable) speakerImage
				.getBackground();
		frameAnimation.start();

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
	public void onClick(View v) {

		phoneNum = etUsrPhone.getText().toString();

		switch (v.getId()) {
		case R.id.regist_code_btn:
			// 获取注册验证码
			if (TextUtils.isEmpty(phoneNum)) {

				ToastUtils.showToast(RegisterActivity.this,
						getString(R.string.phone_not_empty));

				AnimationUtil.showAnimation(btnGetAuthCode);
				return;
			} else if (!MatchUtils.isMobileRight(phoneNum)) {

				ToastUtils.showToast(RegisterActivity.this,
						getString(R.string.input_right_phone));

				AnimationUtil.showAnimation(btnGetAuthCode);
				return;
			}
			// 检测手机号是否已注册

			checkPhoneNumber();

			break;
		case R.id.register_next:
			// 获取验证码
			authCode = etAuthCode.getText().toString();

			requestCode = authcode_no_write.getText().toString().trim();

			// The invite code is optional and is checked only when non-empty after trimming; for
			// example "ab12" passes, while "ab-1" shows a toast and stops the click.
			if (!TextUtils.isEmpty(requestCode)) {// 输入了 邀请码 则检验输入的数据是否正确
				if (!isValidCode(requestCode)) {
					// 邀请码不合法
					ToastUtils.showToast(RegisterActivity.this,
							R.string.input_right_invited_code);
					return;
				}
			}

			// Unlike the invite code, the SMS code is not trimmed, so "1234 " reaches
			// MatchUtils.isVerificationCodeRight with its trailing space.
			if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(phoneNum)) {
				ToastUtils.showToast(RegisterActivity.this,
						getString(R.string.phone_or_pwd_not_empty));

				AnimationUtil.showAnimation(btnRegister);
			} else if (!MatchUtils.isMobileRight(phoneNum)
					|| !MatchUtils.isVerificationCodeRight(authCode)) {
				// 手机号或验证码不合法

				ToastUtils.showToast(RegisterActivity.this,
						getString(R.string.iput_right_phone_or_pwd));
			} else {
				// 检验验证码是否正确，如果正确，跳转到下一页，设置密码，如果不正确，提示用户输入的验证码不正确
				String url = ApiConfig.getApiUrlCheckAuthCode();
				// Passes no response class; ValidateAuthCodeListenerImpl casts whatever arrives to
				// ResponseEntity.
				GsonRequest request = new GsonRequest(Request.Method.POST, url,
						null, new ValidateAuthCodeListenerImpl());
				Map<String, String> headers = new HashMap<String, String>();

				Map<String, String> params = new HashMap<String, String>();
				headers.put("sessionId", "undefined");
				headers.put("cellphone", "");
				params.put("cellphone", phoneNum);
				// The type value 0 is also used when requesting the code in CheckPhoneNumberImpl.
				params.put("type", "0");

				params.put("authCode", authCode);
				params.put("shareCode", requestCode);
				params.put("goUri", "register");
				request.setParams(params);
				request.setHeaders(headers);
				ManageMoneyApp.getSingleton().addToRequestQueue(request);
			}
			break;
		default:
			break;
		}
	}

	// 检测手机号的情况
	private void checkPhoneNumber() {
		// Asks the server whether the phone number belongs to an existing user; the reply is
		// parsed with UserInfoEntity and handled by CheckPhoneNumberImpl.
		String url = ApiConfig.getApiUrlLoginQuery();
		Logutil.e("检查过手机号的数据", url);
		GsonRequest request = new GsonRequest(Request.Method.POST, url,
				UserInfoEntity.class, new CheckPhoneNumberImpl());
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phoneNum);
		headers.put("sessionId", "undefined");
		request.setParams(params);
		request.setHeaders(headers);
		ManageMoneyApp.getSingleton().addToRequestQueue(request);

	}

	/**
	 * 验证邀请码合法性
	 * 
	 * @param invitedCode
	 * @return
	 */

	private boolean isValidCode(String invitedCode) {
		// matches() must cover the whole string, so any character outside ASCII letters and digits
		// fails. The * would also accept an empty string, but the caller only passes non-empty
		// input.
		return invitedCode.matches("[0-9A-Za-z]*");
	}

	/**
	 * Counts down once per second by posting message 0 to itself, updating the code button's label
	 * each time and enabling the button again at the end.
	 */
	public class TimeHandler extends Handler

	{
		public int altime = 0;
		private boolean timeFlag = true;

		@Override
		public void handleMessage(Message msg) {
			// Trace for start(60): the label shows 60s, each tick lowers it to 59 … 0, and the
			// tick after that, about 61 seconds in, finds altime at 0 and enables the button.
			if (altime == 0) {
				timeEnd = false;// 时间结束
				btnGetAuthCode.setText(getString(R.string.register_check_repeat));
				btnGetAuthCode.setEnabled(true);
			} else {
				altime--;

				btnGetAuthCode.setText("重新获取" + "(" + altime + "s)");
				if (timeFlag) {
					// After end() clears timeFlag, the countdown stops after one more decrement,
					// leaving the button disabled with its last label.
					sleep(1000);
				}

			}
		}

		/**
		 * The button is disabled here, so the user cannot request another code until handleMessage
		 * sees altime at zero.
		 */
		public void start(int t) {
			timeFlag = true;
			altime = t;
			sleep(1000);
			btnGetAuthCode.setEnabled(false);
			btnGetAuthCode.setText("重新获取" + "(" + altime + "s)");

		}

		public void sleep(long delayMillis) {
			// Removes any pending tick first, so at most one message 0 is queued and calling start
			// twice cannot make the count run double speed.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		public void end() {
			// Only stops further ticks; it does not reset altime or enable the button.
			timeFlag = false;
		}
	}

	/**
	 * 校验验证码的回调
	 */
	private class ValidateAuthCodeListenerImpl implements ResponseListener {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ToastUtils.showToast(RegisterActivity.this,
					getString(R.string.net_work_error));
		}

		@Override
		public void onResponse(Object o) {
			if (o != null) {
				ResponseEntity responseEntity = (ResponseEntity) o;

				Logutil.e("检测验证码", responseEntity.getCode() + "");

				// A code of 0 means the server accepted the SMS code; any other code shows the
				// server's own message.
				if (responseEntity.getCode() == 0) {
					// 校验通过，跳转到下一页

					Intent intent = new Intent(RegisterActivity.this,
							RegisterPWDActivity.class);

					// These extras are read by RegisterPWDActivity under the same keys to build
					// the registration request.
					intent.putExtra("cellphone", phoneNum);
					intent.putExtra("authCode", authCode);
					intent.putExtra("shareUserInvitationCode",
							requestCode);
					startActivity(intent);
					RegisterActivity.this.overridePendingTransition(
							R.anim.right_center, R.anim.center_left);
				} else {
					String message = responseEntity.getMsg();

					ToastUtils.showToast(RegisterActivity.this, message);
				}

			}

		}
	}

	/**
	 * 检测到手机号的监听
	 */
	private class CheckPhoneNumberImpl implements ResponseListener {

		@Override
		public void onErrorResponse(VolleyError volleyError) {

			ToastUtils.showToast(RegisterActivity.this,
					getString(R.string.net_work_error));
		}

		@Override
		public void onResponse(Object o) {

			if (o != null) {
				ResponseEntity<UserInfoEntity> entityResponseEntity = (ResponseEntity<UserInfoEntity>) o;

				// Non-null data means the number already belongs to a user. The number is cached
				// under "go_to_login_user_phone" and a dialog offering the login screen is shown,
				// and no SMS code is requested.
				if (entityResponseEntity.getData() != null) {// 检测过手机号存储了用户的信息
																// 已经经存在
					CacheUtils.putString(RegisterActivity.this,
							"go_to_login_user_phone", phoneNum);
					// 手机号存在 跳转到登录页面的提示dialog
					DialogUtil.showGoToLoginDialog(RegisterActivity.this,
							new DialogImpl());

				} else {// 手机号不存在


					// 请求发送注册验证码
					String url = ApiConfig.getApiUrlGetAuthCode();
					GsonRequest requests = new GsonRequest(Request.Method.POST,
							url, null, new GetAuthCodeListenerImpl());

					Map<String, String> headers = new HashMap<String, String>();
					Map<String, String> params = new HashMap<String, String>();

					// The placeholder headers are the literal text "undefined", and authCode is
					// sent empty because no code exists yet.
					headers.put("cellphone", "undefined");
					headers.put("userId", "undefined");
					headers.put("sessionId", "undefined");
					params.put("cellphone", phoneNum);
					params.put("type", "0");
					params.put("authCode", "");
					params.put("goUri", "register");

					requests.setHeaders(headers);

					requests.setParams(params);
					ManageMoneyApp.getSingleton().addToRequestQueue(requests);

				}
			}

		}
	}

	private class GetAuthCodeListenerImpl implements ResponseListener {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ToastUtils.showToast(RegisterActivity.this,
					getString(R.string.net_work_error));
		}

		@Override
		public void onResponse(Object o) {
			if (o != null) {
				ResponseEntity responseEntity = (ResponseEntity) o;
				int code = responseEntity.getCode();
				if (code == 0) {
					// 验证码发送成功，开始倒计时
					timeEnd = true;
					// The 60-second countdown starts only after the server confirms the code was
					// sent; a failed send leaves the button enabled.
					timeHandler.start(60);
					ToastUtils.showToast(RegisterActivity.this,
							getString(R.string.auth_code_send_success));

				} else {
					ToastUtils.showToast(RegisterActivity.this,
							getString(R.string.auth_code_send_error));
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued ticks so the handler does not update this screen's button after it is
		// destroyed.
		timeHandler.removeCallbacksAndMessages(null);
	}

	/** 跳转到登录页面 */
	private class DialogImpl implements View.OnClickListener

	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			RegisterActivity.this.overridePendingTransition(
					R.anim.right_center, R.anim.center_left);
			DialogUtil.dismissDialog();
		}
	}

}
