package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.managermoney.activity.BaseActivity;
import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.LoginPwdActivity;
import com.rallevel.managermoney.activity.SplashActivity;
import com.rallevel.managermoney.activity.StartActivity;
import com.rallevel.managermoney.common.RequestQueueSingleton;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.ToastUtils;
import com.rallevel.managermoney.webview.CommonWebViewActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the API server stand-in in-process, points the app at it, and drives the app from its
 * launcher screen as a user would. The app's statics are reset so each test starts a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Application app;
    /** The server's version file, a copy of the stand-in's own that a test may rewrite. */
    protected Path versionFile;

    @Before
    public void startServer() throws Exception {
        versionFile = Files.createTempFile("version", ".json");
        Files.copy(Paths.get("stubs/server/apiserver/version.json"), versionFile, StandardCopyOption.REPLACE_EXISTING);
        server = new ApiServer(0, versionFile).start();
        System.setProperty(ApiConfig.API_BASE_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        setStatic(RequestQueueSingleton.class, "mSingleton", null);
        setStatic(ToastUtils.class, "toast", null);
        setStatic(BaseActivity.class, "sActivityInitialized", false);
        WXAPIFactory.sentRequests.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.delete(versionFile);
        System.clearProperty(ApiConfig.API_BASE_PROPERTY);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the app from its launcher and lets the 2 s splash run out. */
    protected void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2100);
    }

    protected StartActivity openGuide() {
        launch();
        return next(StartActivity.class);
    }

    /** Builds the screen the app has just started, from the app's own intent. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tips)).getText().toString();
    }

    protected void waitForToast(String expected) {
        waitUntil("toast " + expected, () -> expected.equals(toast()));
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Taps a get-code button, waits for its countdown to start and returns the code the server sent. */
    protected String requestCode(Activity screen, int buttonId, String phone, String type) {
        click(screen, buttonId);
        View button = screen.findViewById(buttonId);
        waitUntil("countdown", () -> !button.isEnabled());
        return server.lastCode(phone, type);
    }

    protected LoginActivity openLogin() {
        click(openGuide(), R.id.start_login);
        return next(LoginActivity.class);
    }

    protected LoginPwdActivity enterPhone(String phone) {
        LoginActivity login = openLogin();
        type(login, R.id.login_editext, phone);
        click(login, R.id.login_btn);
        return awaitNext(LoginPwdActivity.class);
    }

    /** Signs in through the login screens and returns the home page that opens. */
    protected CommonWebViewActivity signIn(String phone, String password) {
        LoginPwdActivity pwd = enterPhone(phone);
        type(pwd, R.id.et_user_pwd, password);
        click(pwd, R.id.btn_login);
        return awaitNext(CommonWebViewActivity.class);
    }

    /** Waits for a server reply to start the next screen, then builds it. */
    protected <T extends Activity> T awaitNext(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        return next(type);
    }

    protected AlertDialog waitForDialog() {
        waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
