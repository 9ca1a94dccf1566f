/*
 * Tests the web home screen reached by signing in: how it loads and retries its page, handles
 * back, answers the page's JavaScript bridges and shares an invitation. openHome seeds a user,
 * signs in and leaves home and web set for the test. Bridges are fetched by their JavaScript name
 * from the Robolectric shadow of that WebView and called directly, as the page's scripts would.
 * WeChat is made present by installing its package in the shadow package manager, and
 * WXAPIFactory.sentRequests is read to see what was sent.
 */
package com.rallevel.managermoney.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.rallevel.managermoney.AppTestBase;
import com.rallevel.managermoney.R;
import com.rallevel.managermoney.activity.AboutActivity;
import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.StartActivity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 9 (the home web screen and its bridges) and job 10 (sharing an invitation). */
public class HomeTest extends AppTestBase {

    static final String PHONE = "13600136004";

    /**
     * Both stay null until openHome runs, and each test calls openHome first.
     */
    private CommonWebViewActivity home;
    private WebView web;

    private void openHome() {
        server.addUser(PHONE, "abc123", "小张");
        home = signIn(PHONE, "abc123");
        web = (WebView) home.findViewById(R.id.webview);
        // A short idle lets work posted during sign-in, such as the page load, run before the test
        // inspects the WebView.
        idleFor(100);
    }

    private Object bridge(String name) {
        // Gives the object the activity registered under that JavaScript name; callers cast it to
        // the bridge type they expect, so a wrong name or type fails at the call site.
        return shadowOf(web).getJavascriptInterface(name);
    }

    /** Calls the share bridge as the page does: on the WebView's bridge thread, not the main one. */
    private void shareFromPage() throws InterruptedException {
        // An exception on the other thread would not fail the test by itself, so the handler
        // stores it and the assertion after join checks it.
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(((CommonWebViewActivity.SharedAction) bridge("clickSharedAction"))::clickSharedAction);
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridgeThread.start();
        // join makes the bridge call finish first; the idle afterwards runs whatever it posted to
        // the main looper, such as showing the popup.
        bridgeThread.join();
        assertNull(thrown[0]);
        idleFor(100);
    }

    private boolean back() {
        // Sends a back key-down to the activity and returns whether the activity consumed it.
        return home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsItsPageRetriesAFailedLoadAndWalksBackThroughHistoryUntilTheHomePage() {
        openHome();
        // The WebView must load exactly the URL that sign-in handed to the screen.
        assertEquals(home.getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        String failing = server.baseUrl() + "page/invite.html?invitationCode=X";
        // Calling the client's error callback by hand imitates a failed load of that URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "refused", failing);
        View noNetwork = home.findViewById(R.id.layout_show_no_network_view);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Tapping the no-network view reloads the failed URL, not the original one, and swaps the
        // two views back.
        noNetwork.performClick();
        idleFor(100);
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(failing, shadowOf(web).getLastLoadedUrl());

        Intent agreement = new Intent(app, CommonWebViewActivity.class).putExtra("url", ApiConfig.getRegisterProtocolUrl());
        // A second web screen showing the agreement goes through its whole lifecycle first; home's
        // back handling below must still work afterwards.
        Robolectric.buildActivity(CommonWebViewActivity.class, agreement).setup().pause().stop().destroy();
        // With history available, back goes back inside the WebView and consumes the key.
        shadowOf(web).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        ((CommonWebViewActivity.GuanqianhomePager) bridge("existApp")).existAppAction("home");
        // Once the page reports through existApp that it is on home, back stops walking history
        // even though canGoBack is still true. goBack stays at one call, and a press-again-to-exit
        // toast appears without finishing.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(home.isFinishing());
    }

    /** Records what the screen asks of WebView's remote debugging. */
    @Implements(WebView.class)
    public static class DebugRecordingWebView extends ShadowWebView {
        /**
         * Static so the test can read what the static method received. A null means the method was
         * never called, which also fails the comparison with FALSE.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugRecordingWebView.class)
    public void releaseBuildKeepsWebViewDebuggingOff() {
        // The recording shadow applies only to this test, through its @Config.
        openHome();
        assertEquals(Boolean.FALSE, DebugRecordingWebView.debugging);
    }

    @Test
    public void expiredSessionGoesToSignIn() {
        openHome();
        ((CommonWebViewActivity.InvalidPager) bridge("session")).sessionInvalidAction();
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void signingOutForgetsTheUserAndLaterLaunchesShowTheGuide() {
        openHome();
        ((CommonWebViewActivity.ExitPersonAccount) bridge("exitAccount")).exitAccount();
        next(StartActivity.class);
        assertTrue(home.isFinishing());
        // Reading with a default of true makes this pass only if the flag is stored as false, not
        // merely absent.
        assertFalse(CacheUtils.getBoolean(app, "is_open_main_pager", true));
        // The null defaults likewise show that these keys were set to empty strings rather than
        // removed.
        assertEquals("", CacheUtils.getString(app, UserPrivacyModule.SESSIONID, null));
        assertEquals("", CacheUtils.getString(app, "cellphone", null));
        assertEquals("", CacheUtils.getString(app, "go_to_register_user_phone", null));

        // After signing out, a fresh launch must show the guide screen again.
        launch();
        next(StartActivity.class);
    }

    @Test
    public void aboutResultsSendThePageHomeOrToTheSafetyPage() {
        openHome();
        // Paired by index: each About row and the script the home page must then load.
        int[] rows = {R.id.go_backhome, R.id.safe_contaner};
        String[] scripts = {"javascript:window.goHome()", "javascript:window.goPage('safely_home')"};
        for (int i = 0; i < rows.length; i++) {
            ((CommonWebViewActivity.AboutPager) bridge("about")).aboutAction();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(CommonWebViewActivity.REQUEST_CODE, started.requestCode);
            AboutActivity about = next(AboutActivity.class);
            click(about, rows[i]);
            assertTrue(about.isFinishing());
            // The About result is delivered back by hand with its result code and no data, so home
            // chooses its script from the result code alone.
            shadowOf(home).receiveResult(started.intent, shadowOf(about).getResultCode(), null);
            // Home answers by loading a javascript: URL into the WebView.
            assertEquals(scripts[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void sharingSendsTheInvitationLinkToAChatOrTheMomentsFeed() throws Exception {
        openHome();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // With a package of that name installed, the factory's isWXAppInstalled returns true, so
        // sends are recorded.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The expected link is the share URL followed by the invitation code cached at sign-in;
        // the next line makes sure that code is not empty.
        String link = ApiConfig.getWXshareURL() + CacheUtils.getString(app, UserPrivacyModule.INVITATION_CODE, "");
        assertTrue(link.length() > ApiConfig.getWXshareURL().length());

        // Shares once to a chat and once to the moments feed, reopening the popup each time
        // because a click closes it.
        for (int button : new int[] {R.id.ib_weixinfriends, R.id.ib_weixin_circle}) {
            shareFromPage();
            PopupWindow popup = home.mPopupWindow;
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(button).performClick();
            assertFalse(popup.isShowing());
        }
        // Two sends in click order, so the first request must be the chat one and the second the
        // feed one.
        assertEquals(2, WXAPIFactory.sentRequests.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.sentRequests.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sentRequests.get(1).scene);
        for (SendMessageToWX.Req req : WXAPIFactory.sentRequests) {
            assertEquals(link, req.message.mediaObject.webpageUrl);
            assertEquals(home.getString(R.string.share_tile), req.message.title);
            assertEquals(home.getString(R.string.share_content), req.message.description);
            assertNotNull(req.message.thumbData);
        }
    }

    @Test
    public void sharingWithoutWeChatSaysSoAndSendsNothing() throws Exception {
        openHome();
        shareFromPage();
        // With no WeChat package installed, choosing a target only shows the toast.
        home.mPopupWindow.getContentView()
                .findViewById(R.id.ib_weixinfriends).performClick();
        assertEquals("您的设备未安装微信", toast());
        // Nothing reaches sentRequests, because the send is refused when WeChat is missing.
        assertTrue(WXAPIFactory.sentRequests.isEmpty());
    }
}
