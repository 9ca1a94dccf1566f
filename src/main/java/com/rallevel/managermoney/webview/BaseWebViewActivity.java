/*
 * Base screen for showing a web page in a WebView; subclasses supply the address by implementing
 * initUrl. initViews runs initView, which clears cookies, configures the WebView and installs
 * clients that switch a progress bar and a no-network panel as pages start, finish or fail. On a
 * load error the failing address is kept, and tapping the panel or its image loads it again. The
 * back key walks the WebView history and finishes the activity when there is none, while any other
 * key finishes it. setSessionId is an empty hook, called at each page event, that subclasses may
 * override.
 */
package com.rallevel.managermoney.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.rallevel.managermoney.BuildConfig;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.activity.BaseActivity;
import com.rallevel.managermoney.utils.Logger;
import com.rallevel.managermoney.utils.Logutil;

public abstract class BaseWebViewActivity extends BaseActivity {

	protected WebView mWebView;
	
	protected String url;

	private View progressBar;
	
	private View layoutShowNoNetworkView;
	
	private ImageView ivLoadFailImage;
	
	private String failingUrl;
	
	protected String weScoreH5PageName;
	
	private UserClickFilter userClickFilter;
	
	private WebViewClientImpl webViewClientImpl;

	protected String text;
	
	protected String sessionId;
	
	private Handler handler = new Handler();
	
	private OnClickListenerImpl listenerImpl = new OnClickListenerImpl();
	
	private WebChromeClientImpl webChromeClientImpl = new WebChromeClientImpl();
	
	protected Logger logger = Logger.getDefaultLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold the webview, progress bar, no-network view and fail image ids that
		// initView looks up.
		setContentView(R.layout.layout_common_webview);
	}

	@Override
	public void initNavigationBarView() {
	}

	@Override
	public void initViews() {
		// initView must run first, because the load that setUrl posts uses mWebView.
		initView();
		initUrl();
	}
	
	protected void setUrl(final String url){
		// Posting to the handler runs the load on the main thread after the current message
		// finishes.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Logutil.e("aboutActivity",url);
				mWebView.loadUrl(url);
			}
		});
	}

	protected abstract void initUrl();

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void initView() {
		// Cookies are cleared before any page loads, so each screen starts without earlier
		// cookies.
		removeCookie();
		mWebView = (WebView) findViewById(R.id.webview);
		setSessionId();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote DevTools debugging is on only in debug builds, and the call exists only from
			// API 19.
			WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
		}
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);

		progressBar = findViewById(R.id.show_request_progress_bar);
		layoutShowNoNetworkView = findViewById(R.id.layout_show_no_network_view);
		layoutShowNoNetworkView.setOnClickListener(listenerImpl);
		ivLoadFailImage = (ImageView) findViewById(R.id.ivLoadFailImage);
		ivLoadFailImage.setOnClickListener(listenerImpl);

		webViewClientImpl = new WebViewClientImpl();
		mWebView.setWebViewClient(webViewClientImpl);
		
		mWebView.setWebChromeClient(webChromeClientImpl);
	}
	
	private void showWebView(){
		if(mWebView != null){
			mWebView.setVisibility(View.VISIBLE);
		}	
	}
	
	private void hideWebView(){
		if(mWebView != null){
			mWebView.setVisibility(View.GONE);
		}
	}
	
	private void showNetWorkNoConnected(){
		if(layoutShowNoNetworkView != null){
			layoutShowNoNetworkView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNetWorkNoConnected(){
		if(layoutShowNoNetworkView != null){
			layoutShowNoNetworkView.setVisibility(View.GONE);
		}
	}
	
	protected void setClickFilter(UserClickFilter clickFilter){
		this.userClickFilter = clickFilter;
	}

	private class WebChromeClientImpl extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
	
	public interface UserClickFilter{
		public void clickFilter(String url);
	}
	
	private class WebViewClientImpl extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning false lets the WebView load the link itself. Before that, the error panel
			// is hidden and the WebView is shown again.
			super.shouldOverrideUrlLoading(view,url);
			logger.d("onReceivedError="+url);
			setSessionId();
			hideNetWorkNoConnected();
			showWebView();
			return false;
		}

		public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
			setSessionId();
			showNetWorkNoConnected();
			hideWebView();
			hideProgress();
			// Kept so that a tap on the no-network panel can retry this address.
			BaseWebViewActivity.this.failingUrl = failingUrl;
			logger.d("onReceivedError=" + failingUrl);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setSessionId();
			showProgress();
			logger.d("onPageStarted=" + url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setSessionId();
			hideProgress();
			logger.d("onPageFinished=" + url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			setSessionId();
			// Cancelling stops the load of any page whose certificate fails.
			handler.cancel();
		}

	}
	
	@Override
	protected void onBackAction(boolean isClose){
		// Goes back only when there is history; otherwise this does nothing.
		if(isCanGoback()){
			goBack();
		}
	}
	
	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both the panel and its image retry the failed address.
			if(v == layoutShowNoNetworkView || v == ivLoadFailImage){
				hideNetWorkNoConnected();
				showWebView();
				showProgress();
				setUrl(failingUrl);
			}
		}
	}
	
	private void showProgress(){
		// Runs on the UI thread, so the WebView client callbacks can call it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void hideProgress(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void removeCookie(){
		// CookieSyncManager must be created before getInstance is used below; the sync calls then
		// flush the removal.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is consumed, because the method always returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(isCanGoback()){
				goBack();
			}else{
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DEL) {
			// These keys, and every other key that is not back, finish the activity.
			finish();
		} else {
			finish();
		}
		return true;
	}
	
	private void goBack(){
		mWebView.goBack();
	}
	
	private boolean isCanGoback(){
		return mWebView.canGoBack();
	}

	/**
	 * Empty hook; the page callbacks call it so subclasses can refresh session state.
	 */
	public void setSessionId(){
	}
}
