/*
 * Feature guide for new users: a ViewPager of four full-screen images, a row of indicator dots
 * below it, and buttons that open login or registration. initViews builds the dots first, then
 * inflates one page per image and attaches the adapter, with this activity as the page-change
 * listener. The dot count comes from TOTAL_COUNT and the page count from imageIDs, so the two must
 * stay equal. Each page change rebuilds the whole dot row with only the current page highlighted
 * and records the index. The login and register buttons start their screens without finishing this
 * one.
 */
package com.rallevel.managermoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户功能引导界面
 */
public class StartActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Page images in display order. If you add or remove an image, also change TOTAL_COUNT,
	 * because the dots are counted from that constant.
	 */
	private int[] imageIDs = {
			R.drawable.start_1_1, R.drawable.start_2_2, R.drawable.start_3_3, R.drawable.start_4_4
	};
	private ViewPager guideViewPager;
	private LinearLayout layoutDotView;
	private Button register;  //注册
	private Button btnLogin; //登录按钮
	private RelativeLayout viewPagerContainer;
	/**
	 * Used both as the dot count and as the offscreen page limit.
	 */
	private  static int TOTAL_COUNT = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageMoneyApp.pushStack(this);
		setContentView(R.layout.activity_start);
		
		hideNavigationH(flContent);
		hideStatusBar();
	}
	
	@Override
	public void initNavigationBarView() {
		//若不需要navigationbar，重写此方法
	}
	
	@Override
	public void initViews() {
		
		// Starts with dot 0 selected, which matches the pager's initial page 0.
		initNavigationDotView();	//初始化导航小圆点

        viewPagerContainer = (RelativeLayout) findViewById(R.id.vp_contener_rl);
        initViewPager();	//初始化引导页
        // A limit of 4 keeps up to four pages on each side of the current one, so all four guide
        // pages stay attached instead of being destroyed and re-added while swiping.
        guideViewPager.setOffscreenPageLimit(TOTAL_COUNT);
        guideViewPager.setPageMargin(0);
        // Forwards every touch on the container to the pager, so a swipe anywhere in the container
        // turns the pages, not only a swipe on the pager's own bounds.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return guideViewPager.dispatchTouchEvent(event);
            }
        });
        btnLogin = (Button) findViewById(R.id.start_login);
        
        register = (Button) findViewById(R.id.register);
        register.setOnClickListener(this);
        
        btnLogin.setOnClickListener(this);
	}
	
	private void initViewPager() {
		guideViewPager = (ViewPager) findViewById(R.id.start_vp);
		List<View> views = new ArrayList<View>();
		int length = imageIDs.length;
		for (int i=0;i<length;i++) {
			// Inflated with a null parent, so the root layout params in the item layout are not
			// applied; the adapter attaches the view to the pager later.
			View view = LayoutInflater.from(this).inflate(R.layout.item_new_guide_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.new_guide_image);
			imageView.setImageBitmap(BitmapUtils.readBitMap(this, imageIDs[i]));
			views.add(view);
		}
		guideViewPager.setAdapter(new ViewPagerAdapter(views));
		guideViewPager.setOnPageChangeListener(this);
	}
	
	private void initNavigationDotView() {
		layoutDotView = (LinearLayout) findViewById(R.id.layoutDotView);
		// Builds TOTAL_COUNT dots and gives only the first one the selected background.
		for (int j=0; j < TOTAL_COUNT; j++) {
			View view = LayoutInflater.from(this).inflate(R.layout.navigation_imageview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			if (j==0) {
				imageView.setBackgroundResource(R.drawable.guide_doc_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.guide_doc);
			}
			layoutDotView.addView(view);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.d("onpageScrolled", String.format("position = %d,positionOffset = %f,positionOffsetPixels = %d", position,positionOffset,positionOffsetPixels));
	}

	@Override
	public void onPageSelected(int position) {
		// Reads the dot count before clearing the row, then rebuilds that many dots. For example,
		// position 2 with 4 dots gives unselected, unselected, selected, unselected.
		int count = layoutDotView.getChildCount();
		layoutDotView.removeAllViews();
		for (int i=0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.navigation_imageview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			if (position==i) {
				imageView.setBackgroundResource(R.drawable.guide_doc_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.guide_doc);
			}
			layoutDotView.addView(view);
		}
		layoutDotView.setVisibility(View.VISIBLE);
		// Holds 0 by field default until the user first changes page.
		currentPosition = position;
		Log.d("currentPosition", currentPosition + "");
	}

	int currentPosition;

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d("state", "--->>>>" + state);
	}
	
	/**
	 * Serves a fixed list of prebuilt views. Each view is its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private final List<View> views;
		
		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Removes the same view instance that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		
		/**
		 * Inserts the view at child index 0 and returns the view itself as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
		
	}

	@Override
	public void onClick(View v) {

		// Both buttons open their screen with the same slide transition and leave this activity
		// running, so Back returns to the guide.
		switch (v.getId()) {
		case R.id.start_login:  //登录按钮
			
			Intent intentLogin = new Intent(this,LoginActivity.class);
			startActivity(intentLogin);
			
			//设置过渡动画
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
			
			break;
		case R.id.register://注册按钮
			
			Intent intentRegister = new Intent(this,RegisterActivity.class);
			startActivity(intentRegister);
			
			//设置过渡动画
			overridePendingTransition(R.anim.right_center, R.anim.center_left);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
