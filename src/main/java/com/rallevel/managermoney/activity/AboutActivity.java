/*
 * Shows the about page with the current app version and routes taps on its views. Two of them
 * simply close the page, two close it after setting a result code for the calling activity, and
 * one starts an update check through UpdateVersionManager.
 */
package com.rallevel.managermoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.managermoney.R;
import com.rallevel.managermoney.manager.UpdateVersionManager;
import com.rallevel.managermoney.utils.DeviceUtil;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView about_back;
    private TextView text_about, text_version;
    private LinearLayout safe_contaner, update_container;
    private Button button;
    /**
     * Result codes 2 and 3 do not collide with Activity.RESULT_OK (-1) or RESULT_CANCELED (0), so
     * the caller's onActivityResult can tell these two exits apart from a plain close.
     */
    public static final int  RESULT_BACKOK = 2;
    public static final int  RESULT_BACKOKTWO = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_page);
        // flContent is only assigned inside setContentView, so this call must come after it; it
        // clears all margins on the content frame.
        hideNavigationH(flContent);
        about_back = (ImageView) findViewById(R.id.about_back);
        safe_contaner = (LinearLayout) findViewById(R.id.safe_contaner);
        text_version = (TextView) findViewById(R.id.text_version);
        update_container = (LinearLayout) findViewById(R.id.update_container);
        button = (Button) findViewById(R.id.go_backhome);
        // DeviceUtil has to be initialised with a context before getAppVersionName is read two
        // lines below.
        initLocalVersion();
        text_about = (TextView) findViewById(R.id.text_about);
        // ".0" is appended to whatever name DeviceUtil reports, so a name of "1.0" displays as
        // 当前版本1.0.0.
        text_version.setText("当前版本"+DeviceUtil.getAppVersionName()+".0");
        about_back.setOnClickListener(this);
        text_about.setOnClickListener(this);
        safe_contaner.setOnClickListener(this);
        update_container.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    private void initLocalVersion() {
        DeviceUtil.init(this);
    }

    @Override
    public void initNavigationBarView() {
      
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both of these cases finish without calling setResult, so the caller receives
        // RESULT_CANCELED.
        case R.id.about_back:
            finish();
            break;
        case R.id.text_about:
            finish();
            break;
        case R.id.safe_contaner:
            // Uses result 3 for safe_contaner and result 2 for go_backhome, letting the caller
            // route differently.
            this.setResult(RESULT_BACKOKTWO);
            finish();
            break;
        case R.id.update_container:
            updateVersionAction();
            break;
        case R.id.go_backhome:
            this.setResult(RESULT_BACKOK);
            finish();
            break;
        }
    }

    protected void updateVersionAction() {
        new UpdateVersionManager(this).checkUpdate();
    }

}
