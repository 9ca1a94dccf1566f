/*
 * Shows a splash screen whose background fades from 30% to full opacity over two seconds, then
 * sends the user on. On creation it posts a one-time device statistics report if the cache has no
 * first-open marker, and it registers itself with the app stack. When the fade ends, goPage writes
 * that marker and picks a target screen. If the cached main-page flag is true, it opens the web
 * view with a first-page URL built from the stored user info; otherwise it opens the guide screen.
 * onStop finishes the activity, so the splash screen ends as soon as another screen covers it.
 */
package com.rallevel.managermoney.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.manager.StatisticsManager;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.utils.StringUtil;
import com.rallevel.managermoney.webview.CommonWebViewActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity{
	
	private Context mContext;
	private RelativeLayout rl_wecome_bg;
	public static final String IS_FIRST_OPEN_APP = "is_first_open_app";
	public static final String IS_OPEN_MAIN_PAGER = "is_open_main_pager";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set because it needs only the context and the cache, not any
		// view.
		UploadStatisticData();
		setContentView(R.layout.splash_layout);
		mContext = this;
		rl_wecome_bg = (RelativeLayout)findViewById(R.id.rl_wecome_bg);
		ManageMoneyApp.pushStack(this);
		
		splashAnimator();
		TCAgent.onPageStart(this, "引导页");
		
	}
	
	/**
	 * Posts only while IS_FIRST_OPEN_APP is empty in the cache. goPage writes a non-empty value,
	 * so a launch posts again only if the fade never finished on an earlier launch.
	 */
	private void UploadStatisticData() {
		
		String isFirstOpenApp = CacheUtils.getString(this, IS_FIRST_OPEN_APP,"");
		if (StringUtil.isEmpty(isFirstOpenApp)) {
			
			StatisticsManager mStatisticsManager = new StatisticsManager(this);
			mStatisticsManager.statistics_data_volley_post();
		}
		
	}


	private void splashAnimator() {
		
		// Fades from 0.3 to 1.0 alpha over 2000 ms, and setFillAfter keeps the final opaque state
		// instead of snapping back to the start value.
		final AlphaAnimation alphaAnim = new AlphaAnimation(0.3f,1);    
	    alphaAnim.setDuration(2000);    
	    alphaAnim.setFillAfter(true);
	    alphaAnim.setAnimationListener(new MyAnimationListener());
	    
	    // goPage is called only from onAnimationEnd, so the end of this fade is the only trigger
	    // for leaving the splash screen.
	    rl_wecome_bg.startAnimation(alphaAnim);
	    
	}
	
	class MyAnimationListener implements Animation.AnimationListener{
		 

        @Override
        public void onAnimationEnd(Animation animation) {
       	 goPage();
        }
    
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }
	    
	    @Override
	    public void onAnimationStart(Animation animation) {
	    }
    
	}
	public void goPage(){
		
		// The flag defaults to false, so a user with no cached value is sent to the guide screen,
		// not the web view.
		boolean isOpenMainPager = CacheUtils.getBoolean(getBaseContext(), IS_OPEN_MAIN_PAGER,false);
		
		//标记应用已打开过
		CacheUtils.putString(this,IS_FIRST_OPEN_APP,"activate/yes");
		//进入WebView 页面
		if (isOpenMainPager) {
			// This branch does not call finish itself; onStop finishes the splash screen once the
			// web view covers it.
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			
			UserPrivacyModule module = new UserPrivacyModule();
			UserInfoEntity entity = module.getUserInfoEntity(this);
			System.out.print("UserInfoEntity=" + entity.toString());
			
			// The two empty strings fill first-page URL parameters for which no value is available
			// here.
			intent.putExtra("url",ApiConfig.getApiUrlLoadFirstPage(entity.getId(),entity.getSessionId(),entity.getCellphone(),entity.getInvitationCode(),entity.getIsRealName(),entity.getSetPayPassword(),"","",entity.getNickname()));
			startActivity(intent);
		} else {
			
			// 进入引导页
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
			//设置过渡动画
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TCAgent.onPageEnd(this, "结束引导页");
		// Finishing on stop covers both branches of goPage, so Back never returns to the splash
		// screen.
		finish();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so that the analytics session covers only the time this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
