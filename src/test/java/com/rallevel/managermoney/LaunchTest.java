/*
 * Checks the launch paths. A signed-out start shows the four-page guide. A stored signed-in user
 * goes straight to the home page. Device statistics are posted on the first open only. A screen
 * created without the launcher before it sends the user back to the splash screen.
 */
package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.RegisterActivity;
import com.rallevel.managermoney.activity.SplashActivity;
import com.rallevel.managermoney.activity.StartActivity;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.webview.CommonWebViewActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Job 1 (launch) and job 2 (guide). */
public class LaunchTest extends AppTestBase {

    @Test
    public void signedOutLaunchShowsGuideWhoseDotsFollowThePagesAndWhoseButtonsOpenSignInAndRegister() {
        StartActivity guide = openGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.start_vp);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layoutDotView);
        // Four guide pages with one dot each; the first dot starts selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(R.drawable.guide_doc_selected, dotResource(dots, 0));

        // After paging, the dot count stays 4 and the selection moves from dot 0 to dot 2.
        pager.setCurrentItem(2);
        assertEquals(4, dots.getChildCount());
        assertEquals(R.drawable.guide_doc, dotResource(dots, 0));
        assertEquals(R.drawable.guide_doc_selected, dotResource(dots, 2));

        // Both buttons are tapped on the same guide, each checked by the screen it starts.
        click(guide, R.id.start_login);
        next(LoginActivity.class);
        click(guide, R.id.register);
        next(RegisterActivity.class);
    }

    private int dotResource(LinearLayout dots, int index) {
        // Reads which drawable resource the dot's background was created from.
        return shadowOf(dots.getChildAt(index).findViewById(R.id.imageView).getBackground()).getCreatedFromResId();
    }

    @Test
    public void signedInLaunchOpensTheHomePageOfTheStoredUser() {
        // Stores a user and marks the main page as already opened, so launch skips the guide.
        UserInfoEntity user = new Gson().fromJson("{\"id\":\"7\",\"cellphone\":\"13800138000\",\"nickname\":\"小王\","
                + "\"invitationCode\":\"AB12CD\",\"sessionId\":\"s-1\"}", UserInfoEntity.class);
        new UserPrivacyModule().saveLoginInfo(app, new Gson().toJson(user));
        CacheUtils.putBoolean(app, SplashActivity.IS_OPEN_MAIN_PAGER, true);

        launch();
        CommonWebViewActivity home = next(CommonWebViewActivity.class);
        // Compares the URL with one ApiConfig builds from the stored fields, with both flags false
        // and openid and channel empty.
        assertEquals(ApiConfig.getApiUrlLoadFirstPage("7", "s-1", "13800138000", "AB12CD", false, false, "", "", "小王"),
                home.getIntent().getStringExtra("url"));
        assertTrue(home.getIntent().getStringExtra("url").startsWith(server.baseUrl() + "page/home.html?userId=7&"));
    }

    @Test
    public void firstOpenPostsTheDeviceStatisticsAndLaterOpensDoNot() {
        launch();
        // The statistics post is asynchronous, so the test polls the server until it has one
        // entry.
        waitUntil("device statistics", () -> server.statistics("device").size() == 1);
        Map<String, String> stats = server.statistics("device").get(0);
        assertEquals("android", stats.get("deviceType"));
        assertEquals("a1b2c3d4e5f60708", stats.get("deviceId"));
        // The channel value comes from the manifest meta-data that DeviceUtil.getChannel reads.
        assertEquals("YYH", stats.get("channel"));
        assertTrue(stats.get("screenSize").matches("\\d+\\*\\d+"));

        // A second launch in the same test must add nothing.
        launch();
        idleFor(500);
        assertEquals(1, server.statistics("device").size());
    }

    @Test
    public void aProcessRestoredOnAnInnerScreenGoesBackToTheLauncher() {
        // LoginActivity is created with no launcher screen before it. It finishes at once and
        // starts SplashActivity, then nothing else.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
