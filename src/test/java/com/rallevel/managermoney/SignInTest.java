/*
 * Drives sign-in from the login screen through the password screen against the test server,
 * seeding users with server.addUser where a phone must be known. The success path checks what is
 * cached and which home URL opens. It then fetches that URL to confirm the served page belongs to
 * the user. The other tests cover local input checks that must stop before any request, the dialog
 * offered for an unknown phone, server refusals shown as toasts and an unreachable server.
 */
package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.rallevel.managermoney.activity.CheckPhoneNumberActivity;
import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.LoginPwdActivity;
import com.rallevel.managermoney.activity.RegisterActivity;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.webview.CommonWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 3 and 4: signing in with phone, then password. */
public class SignInTest extends AppTestBase {

    /**
     * An 11-digit number beginning with 1, the shape the login screen accepts, unlike the
     * five-digit value refused below.
     */
    static final String PHONE = "13800138001";

    @Test
    public void knownPhoneThenRightPasswordStoresTheUserAndOpensTheirHomePage() throws Exception {
        // The nickname set here appears in the welcome text and as the last argument of the home
        // URL.
        server.addUser(PHONE, "abc123", "小李");
        LoginPwdActivity pwd = enterPhone(PHONE);
        assertEquals("小李" + pwd.getString(R.string.welcome_go_back),
                ((TextView) pwd.findViewById(R.id.tv_welcome)).getText().toString());

        type(pwd, R.id.et_user_pwd, "abc123");
        click(pwd, R.id.btn_login);
        CommonWebViewActivity home = awaitNext(CommonWebViewActivity.class);
        assertTrue(pwd.isFinishing());
        assertTrue(CacheUtils.getBoolean(app, "is_open_main_pager", false));

        UserInfoEntity user = new UserPrivacyModule().getUserInfoEntity(app);
        assertEquals(PHONE, user.getCellphone());
        // After a successful sign-in, the cache must hold no password.
        assertEquals("", CacheUtils.getString(app, UserPrivacyModule.PASSWORD, ""));
        // Rebuilt from the stored user with both flags false, empty strings in between and the
        // nickname last.
        String url = ApiConfig.getApiUrlLoadFirstPage(user.getId(), user.getSessionId(), PHONE,
                user.getInvitationCode(), false, false, "", "", "小李");
        assertEquals(url, home.getIntent().getStringExtra("url"));
        // Fetching the URL over HTTP and finding the invitation code proves the URL leads to this
        // user's page, not just that its text matches.
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains(user.getInvitationCode()));
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndForgotOpensTheCodeCheckForThatPhone() {
        server.addUser(PHONE, "abc123", null);
        LoginPwdActivity pwd = enterPhone(PHONE);
        type(pwd, R.id.et_user_pwd, "abc999");
        click(pwd, R.id.btn_login);
        // The refusal arrives with the server's answer, so the test waits for the toast rather
        // than reading it at once.
        waitForToast(pwd.getString(R.string.pwd_error_afresh_input));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The forgot link passes the phone as the extra "userphone", lower-case p, unlike the
        // "userPhone" extra used to open this screen.
        click(pwd, R.id.login_forgit_pwd);
        CheckPhoneNumberActivity check = next(CheckPhoneNumberActivity.class);
        assertEquals(PHONE, check.getIntent().getStringExtra("userphone"));
    }

    @Test
    public void anyOtherLoginAnswerClosesTheLoadingDialogAndShowsTheServersMessage() {
        openLogin();
        // Builds the password screen directly for a phone the server does not know. The usual flow
        // would stop at the register dialog, so this is the only way to get an answer that is
        // neither success nor a wrong password.
        Intent intent = new Intent(app, LoginPwdActivity.class).putExtra("userPhone", PHONE);
        LoginPwdActivity pwd = Robolectric.buildActivity(LoginPwdActivity.class, intent).setup().get();
        type(pwd, R.id.et_user_pwd, "abc123");
        click(pwd, R.id.btn_login);
        // Taken right after the click while it is the latest dialog, so it can be checked once the
        // toast has arrived.
        ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        waitForToast("该手机号尚未注册");
        assertFalse(loading.isShowing());
    }

    @Test
    public void passwordChecksStopBeforeTheServer() {
        server.addUser(PHONE, "abc123", null);
        LoginPwdActivity pwd = enterPhone(PHONE);
        // An empty and then a two-character password are refused locally, each with its own
        // message.
        click(pwd, R.id.btn_login);
        assertEquals(pwd.getString(R.string.pwd_no_cant_empty), toast());
        type(pwd, R.id.et_user_pwd, "ab");
        click(pwd, R.id.btn_login);
        assertEquals(pwd.getString(R.string.pwd_length), toast());
        // Half a second of idling gives any stray request time to answer; even so, nothing may
        // start.
        idleFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownPhoneOffersToRegister() {
        LoginActivity login = openLogin();
        type(login, R.id.login_editext, PHONE);
        click(login, R.id.login_btn);
        // For an unknown phone the login screen asks first, and accepting opens registration.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(RegisterActivity.class);
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedWithoutAsking() {
        LoginActivity login = openLogin();
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.phone_not_empty), toast());
        type(login, R.id.login_editext, "12345");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.input_right_phone), toast());
        idleFor(500);
        // No dialog at all, not even a loading one, shows that the request was never started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheNetworkError() {
        LoginActivity login = openLogin();
        // Stopping the server before the phone is sent makes the request fail to connect, which
        // the screen reports as a network error.
        server.stop();
        type(login, R.id.login_editext, PHONE);
        click(login, R.id.login_btn);
        waitForToast(login.getString(R.string.net_work_error));
    }
}
