/*
 * Base for the app's activities, fixing them to portrait with no title bar and tracking each one
 * in BaseApplication's stack from onCreate until onDestroy. Every setContentView overload replaces
 * the requested layout with common_base_activity, puts the caller's content into its content frame
 * and then calls the subclass hooks initNavigationBarView and initViews. From inside that hook, a
 * subclass hands a navigation bar layout to setNavigationBarView, which wires the back and close
 * views. The navigation setters and title setters only work after that call. Analytics sessions
 * are reported on resume and pause.
 */
package com.rallevel.managermoney.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.managermoney.R;
import com.rallevel.managermoney.common.BaseApplication;
import com.rallevel.managermoney.utils.Logger;
import com.rallevel.managermoney.utils.Logutil;
import com.rallevel.managermoney.utils.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 抽象类，添加界面栈管理
 */
public abstract class BaseActivity extends Activity {

    /**
     * 是否为第一次打开应用程序标志
     */
    private static boolean sActivityInitialized = false;

    /**
     * 框架控件，用于显示导航栏及导航栏之下的内容
     */
    protected FrameLayout flContent;
    protected Fragment currentFragment;
    protected TextView tvNavigationClose;
    protected Button butnNavigationRight;

    private View layoutNavigationBack;//返回布局
    protected ImageView butnNavigationBack;//导航栏返回键
    private FrameLayout flNavigationBar;//导航栏布局区域
    private TextView tvTitle;//导航栏上文本,

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        defaultLogger = Logger.getDefaultLogger();
        // requestWindowFeature is only accepted before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The static flag is set by the first BaseActivity created in the process, so only that
        // first activity asks BaseApplication whether to show the root activity.
        if (!sActivityInitialized){
            sActivityInitialized = true;
            // 如果显示根界面
            if (BaseApplication.getInstance().showRootActivity(this)) {
                // Dropping the saved state stops super.onCreate from restoring the previous view
                // hierarchy when the root activity is shown instead.
                savedInstanceState = null;
            }
        }

        super.onCreate(savedInstanceState);
        // The static context is overwritten by every activity that starts, so isNetworkConnected
        // always uses the most recently created one.
        context = this;//获取上下文对象
        /* 将Activity记录到界面栈 */
        BaseApplication.pushStack(this);

    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout id passed in is not used as the window content; it is inflated below into the
        // content frame of the shared base layout.
        super.setContentView(R.layout.common_base_activity);

        flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

        // Inflating with a null parent means the root element's layout_width and layout_height
        // attributes are not applied inside flContent.
        View layoutContent = getLayoutInflater().inflate(layoutResId, null);
        if(layoutContent != null) {
            flContent.addView(layoutContent);
        }
        // The subclass hooks run here, inside setContentView, so subclass fields that are set up
        // after setContentView returns are still unset when these hooks run.
        initNavigationBarView();
        initViews();
    }

    
    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.common_base_activity);

        flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

        if(view != null) {
            flContent.addView(view);
        }

        initNavigationBarView();
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.common_base_activity);

        flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

        if(view != null) {
            flContent.addView(view, params);
        }

        initNavigationBarView();
        initViews();
    }

    /**
     * 初始化导航栏信息
     * @param layoutId 导航栏布局ID
     */
    protected void setNavigationBarView(int layoutId) {
        View layoutNavigationBar  = LayoutInflater.from(this).inflate(layoutId, null);
        setNavigationBarView(layoutNavigationBar);
    }


    /**
     * 去除内容区域的边距
     */
    protected void setNavigationBarGone() {
        if (flContent != null) {
            // The cast assumes flContent sits inside a RelativeLayout in common_base_activity; any
            // other parent type throws ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            lp.setMargins(0,0,0,0);
            flContent.setLayoutParams(lp);
        }
    }

    /**
     * 初始化导航布局
     * @param view 导航布局
     */
    protected void setNavigationBarView(View view) {
        if (flNavigationBar == null) {
            // The null argument resolves to the View overload, which inflates the base layout so
            // that flNavigationBar exists before a view is added to it.
            setContentView(null);
        }
        flNavigationBar.addView(view);

        //初始化导航返回按钮
        butnNavigationBack = (ImageView) flNavigationBar.findViewById(R.id.btn_navigation_back);
        // Each lookup returns null when the given navigation layout lacks that id, which is why
        // every listener and setter below checks for null first.
        tvNavigationClose = (TextView) flNavigationBar.findViewById(R.id.tv_navigation_close);
        layoutNavigationBack = flNavigationBar.findViewById(R.id.layoutNavigationBack);
        butnNavigationRight = (Button) flNavigationBar.findViewById(R.id.btn_navigation_done);

        tvTitle = (TextView) flNavigationBar.findViewById(R.id.tv_navigation_title); //标题


        if (butnNavigationBack != null) {
            butnNavigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction(true);
                }
            });
        }

        if(tvNavigationClose != null){
            tvNavigationClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseAction();
                }
            });
        }

        // The back icon and the wider back layout both lead to onBackAction(true), so either one
        // can serve as the tap target.
        if (layoutNavigationBack != null) {
            layoutNavigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction(true);
                }
            });
        }
    }

    public void setNavigationTextViewCloseVisible(Boolean action){
        if(tvNavigationClose != null){
            tvNavigationClose.setVisibility(action ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBackButtonVisible(Boolean action) {
        if (butnNavigationBack != null) {
            Logutil.e("setNavigationBackButtonVisible","action ");
            butnNavigationBack.setVisibility(action ? View.VISIBLE : View.GONE);

        }
    }

    public void setNavigationBackButtonImageIcon(int id) {
        if (butnNavigationBack != null) {
            butnNavigationBack.setImageResource(id);

        }
    }
    public void setNavigationDoneButtonVisible(boolean action) {
        if(butnNavigationRight != null){
            // The done button uses INVISIBLE rather than GONE, so it keeps its space in the bar
            // while hidden.
            butnNavigationRight.setVisibility(action ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public void setNavigationDoneButtonImageIcon(int id){
        if(butnNavigationRight != null){
            butnNavigationRight.setBackgroundResource(id);
        }
    }
    public void setNavigationDoneButtonTitle(String title) {
        if (butnNavigationRight != null) {
            butnNavigationRight.setText(title);
        }
    }
    public void setNavigationDoneButtonTitle(String title,View.OnClickListener mClickListener) {
        if (butnNavigationRight != null) {
            butnNavigationRight.setText(title);
            // The done button gets a click listener only through this overload;
            // setNavigationBarView attaches none.
            butnNavigationRight.setOnClickListener(mClickListener);
        }
    }
    public void setNavigationDoneButtonTitle(int id) {
        setNavigationDoneButtonTitle(getString(id));
    }
    /**
     * 设置标题
     * @param title
     */
    protected void setNavigationTitle(String title) {
        if (tvTitle == null) {
            // tvTitle is null until setNavigationBarView has run with a layout that contains
            // tv_navigation_title.
            throw new IllegalStateException("未设置标题栏文本控件，不能设置标题");
        }

        // An empty or null title leaves the previous title text in place.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
    }

    /**
     * 设置标题
     * @param resId
     */
    protected void setNavigationTitle(int resId) {
        setNavigationTitle(getString(resId));
    }

    /**
     * 隐藏状态栏
     */
    protected void hideStatusBar(){
        // Only acts below API 16; on newer devices both status bar methods do nothing.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 显示状态栏
     */
    protected void showStatusBar(){
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 初始化导航栏信息
     */
    public abstract void initNavigationBarView();

    /**
     * 初始化其它信息
     */
    public abstract void initViews();

    /**
     * 导航栏返回事件
     */
    protected void onBackAction(boolean animFinish) {
        // The animFinish flag is not read; both back variants and the close action just finish the
        // activity.
        finish();
    }

    protected void onBackAction() {
        finish();
    }

    /**
     * 导航栏关闭按钮
     */
    protected void onCloseAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from BaseApplication's stack before the framework teardown in
        // super.onDestroy.
        BaseApplication.popStack(this);//出栈
        super.onDestroy();
    }


    private static Context context;//上下文

    Logger defaultLogger;

    public BaseActivity() {
        super();
    }


    /**
     * 判断网络是否连接
     * @return
     */
    public static boolean isNetworkConnected(){

        return  NetWorkUtils.isNetworkConnected(context);
    }

    /**
     * 隐藏顶部navigationhui
     *
     * @param frameLayout
     */
    public void hideNavigationH(FrameLayout frameLayout) {
        // Unlike setNavigationBarGone, there is no null check here, so the frame passed in must
        // already be laid out by setContentView, and its parent must be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        frameLayout.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent pairs this call with the onPause call below to measure each visible
        // session of the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
