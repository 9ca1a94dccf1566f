/*
 * Hosts a web page in a WebView and connects it to native screens. The url and optional sessionId
 * come from the launching intent, and a bar is shown only for the agreement page. Five JavaScript
 * bridge objects let the page record whether it is the home page, open the about screen, react to
 * an expired session, open the WeChat share popup and sign out. Results from the about screen are
 * passed back to the page as JavaScript calls, and homepager decides whether Back asks for a
 * second press before the app exits.
 */
package com.rallevel.managermoney.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.rallevel.managermoney.R;
import com.rallevel.managermoney.activity.AboutActivity;
import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.StartActivity;
import com.rallevel.managermoney.manager.UpdateVersionManager;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.BitmapUtils;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.ShareManager;
import com.rallevel.managermoney.view.InviteFriendsPopupWindow;
import com.rallevel.managermoney.wxapi.ShareContentEntity;
import com.umeng.analytics.MobclickAgent;

public class CommonWebViewActivity extends BaseWebViewActivity implements
		BaseWebViewActivity.UserClickFilter, View.OnClickListener {
	/**
	 * Request code for the about screen; onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_CODE = 1;
	public boolean flag = false;
	/**
	 * Set by the page through existApp, or to "home" after the about screen returns RESULT_BACKOK;
	 * only "home" turns on the double-press exit.
	 */
	private String homepager = "";
	/**
	 * Time in milliseconds of the last Back press that showed the exit toast; 0 until then, so the
	 * first press always shows the toast.
	 */
	private long exitTime = 0;
	InviteFriendsPopupWindow mPopupWindow;// 分享方式弹框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The url and filter are set before super.onCreate so they are already in place while the
		// base setup runs; judgeUrl follows because it changes the base layout.
		initParam();
		setClickFilter(this);
		super.onCreate(savedInstanceState);
		judgeUrl();
	}

	protected void updateVersionAction() {
		new UpdateVersionManager(this).checkUpdate();
	}

	private void judgeUrl() {
		// Any url containing "register_agreement" gets a titled bar with a back button; every
		// other page has its navigation hidden.
		if (url.contains("register_agreement")) {
			setNavigationBarView(R.layout.common_navigation_bar);
			setNavigationTitle("用户服务与隐私协议");
			setNavigationBackButtonVisible(true);
		} else {
			hideNavigationH(flContent);
		}
	}

	@Override
	protected void onBackAction(boolean isClose) {
		finish();
		super.onBackAction(isClose);
	}

	private void initParam() {
		Intent intent = getIntent();
		// sessionId is replaced only when the intent carries one, so otherwise the inherited value
		// stays.
		url = (String) intent.getSerializableExtra("url");
		Logutil.e("拦截的url", url);
		if (intent.hasExtra("sessionId")) {
			sessionId = intent.getStringExtra("sessionId");
		}
	}

	@Override
	protected void initUrl() {
		setUrl(url);
		setJavaScriptSupport();
		initPopwindow();
	}

	protected void initPopwindow() {
		mPopupWindow = new InviteFriendsPopupWindow(CommonWebViewActivity.this);
		mPopupWindow.setMoreOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cached code the link is just the share base URL; with code "AB12" it is
				// that base followed by "AB12".
				String invite_code = CacheUtils.getString(
						CommonWebViewActivity.this, "invitationCode",
						"");
				String url = ApiConfig.getWXshareURL() + invite_code;
				switch (v.getId()) {
				// Both share targets build the same content and differ only in the ShareManager
				// call; taps on other views fall through and leave the popup open.
				case R.id.ib_weixinfriends:
					ShareContentEntity wxFriendEntity = new ShareContentEntity();
					wxFriendEntity.setShareContent(CommonWebViewActivity.this.getString(R.string.share_content));
					wxFriendEntity.setShareTitle(CommonWebViewActivity.this.getString(R.string.share_tile));
					wxFriendEntity.setShareLink(url);
					wxFriendEntity.setShareBitmap(BitmapUtils.readBitMap(CommonWebViewActivity.this, R.drawable.hb));
					ShareManager.ShareToWxFriend(CommonWebViewActivity.this, wxFriendEntity);// 微信好友
					
					mPopupWindow.dismiss();
					break;
				case R.id.ib_weixin_circle:
					// 创建分享内容实体对象
					ShareContentEntity wxCircleEntity = new ShareContentEntity();
					wxCircleEntity.setShareContent(CommonWebViewActivity.this.getString(R.string.share_content));
					wxCircleEntity.setShareTitle(CommonWebViewActivity.this.getString(R.string.share_tile));
					wxCircleEntity.setShareLink(url);
					wxCircleEntity.setShareBitmap(BitmapUtils.readBitMap(CommonWebViewActivity.this, R.drawable.hb));
					ShareManager.ShareToWxCircle(CommonWebViewActivity.this, wxCircleEntity);// 微信朋友圈
					
					mPopupWindow.dismiss();
					break;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	private void setJavaScriptSupport() {
		// The second argument is the global name the page script calls, for example
		// existApp.existAppAction(...).
		mWebView.addJavascriptInterface(new GuanqianhomePager(), "existApp");
		mWebView.addJavascriptInterface(new AboutPager(), "about");
		mWebView.addJavascriptInterface(new InvalidPager(), "session");
		mWebView.addJavascriptInterface(new SharedAction(), "clickSharedAction");
		mWebView.addJavascriptInterface(new ExitPersonAccount(), "exitAccount");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only on the home page; elsewhere the base class handles it.
		if (KeyEvent.KEYCODE_BACK == keyCode && "home".equals(homepager)) {
			ExitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ExitApp() {
		// First press at 10000 ms with exitTime 0 gives a gap of 10000, so a toast appears and
		// exitTime becomes 10000; a press at 11500 gives a gap of 1500, which is within 2000 ms,
		// so the app exits; a press at 12500 would give 2500 and only toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// Analytics is told about the shutdown before System.exit ends the process.
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == AboutActivity.RESULT_BACKOK) {
			homepager = "home";
			mWebView.loadUrl("javascript:window.goHome()");
		}
		// Checked separately from the first result, so each result code sends its own JavaScript
		// call to the page.
		if (requestCode == REQUEST_CODE && resultCode == AboutActivity.RESULT_BACKOKTWO) {
			String path = "safely_home";
			mWebView.loadUrl("javascript:window.goPage('" + path + "')");
		}
	}

	@Override
	public void clickFilter(String url) {

	}

	public class InvalidPager {
		@JavascriptInterface
		public void sessionInvalidAction() {
			Intent intent = new Intent(CommonWebViewActivity.this,
					LoginActivity.class);
			// CLEAR_TOP brings an existing login screen forward, and finish drops this page from
			// the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
			finish();
		}
	}

	public class AboutPager {
		@JavascriptInterface
		public void aboutAction() {
			Intent intent = new Intent(CommonWebViewActivity.this,
					AboutActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
		}
	}

	public class GuanqianhomePager {
		@JavascriptInterface
		public void existAppAction(String homeUrl) {
			// Any string is stored unchanged; only "home" makes Back start the double-press exit.
			homepager = homeUrl;
			Logutil.e("homeUrl", homeUrl);
		}
	}

	public class SharedAction {
		@JavascriptInterface
		public void clickSharedAction() {
			// 页面在 JavaBridge 线程调用，弹窗要在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View rootview = mPopupWindow.getContext().findViewById(R.id.webview);
					mPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}
	}
	// 退出当前账户
	public class ExitPersonAccount {
		@JavascriptInterface
		public void exitAccount() {
			// Clears stored user data, resets cached login flags and phone numbers, ends the
			// analytics profile, then returns to the start screen and finishes this page.
			UserPrivacyModule userPrivacyModule = new UserPrivacyModule();
			userPrivacyModule.clear(CommonWebViewActivity.this);

			CacheUtils.putBoolean(CommonWebViewActivity.this,
					"is_open_main_pager", false);
			CacheUtils.putString(CommonWebViewActivity.this,
					"cellphone", "");
			CacheUtils.putString(CommonWebViewActivity.this,
					"go_to_register_user_phone", "");
			CacheUtils.putString(CommonWebViewActivity.this,
					"go_to_login_user_phone", "");

			userPrivacyModule.clear(CommonWebViewActivity.this);

			Intent intent = new Intent(CommonWebViewActivity.this,
					StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MobclickAgent.onProfileSignOff();

			startActivity(intent);
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
			finish();
		}
	}
}
