/*
 * Covers a forgotten password. The test registers a user and reaches the code check from the
 * password screen. It then requests a code and opens the reset screen with it. Finally it sets a
 * new password and signs in again. The checks include refusal of missing or wrong codes, local
 * refusal of bad new passwords, the switch from old to new password, and a server-side refusal
 * shown as a toast.
 */
package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.rallevel.managermoney.activity.CheckPhoneNumberActivity;
import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.LoginPwdActivity;
import com.rallevel.managermoney.activity.ResetLoginPwdActivity;
import com.rallevel.managermoney.webview.CommonWebViewActivity;

import org.junit.Test;

/** Jobs 5 and 6: the forgotten password's code check, then the new password. */
public class PasswordResetTest extends AppTestBase {

    /**
     * Used both to register the user and to look up the code the server sent.
     */
    static final String PHONE = "13700137003";

    private CheckPhoneNumberActivity openCodeCheck() {
        // The user starts with the password old123.
        server.addUser(PHONE, "old123", null);
        LoginPwdActivity pwd = enterPhone(PHONE);
        click(pwd, R.id.login_forgit_pwd);
        return next(CheckPhoneNumberActivity.class);
    }

    private String requestCode(CheckPhoneNumberActivity check) {
        // Passes type "3", the type under which the server records codes for this flow.
        return requestCode(check, R.id.login_code_btn, PHONE, "3");
    }

    private ResetLoginPwdActivity openReset(CheckPhoneNumberActivity check, String code) {
        type(check, R.id.gorget_editext_code, code);
        click(check, R.id.login_forgetpwd_btn);
        return awaitNext(ResetLoginPwdActivity.class);
    }

    @Test
    public void rightCodeOpensTheResetForThatPhoneAndWrongOrEmptyCodesAreRefused() {
        CheckPhoneNumberActivity check = openCodeCheck();
        String code = requestCode(check);
        // Once the code is sent, the button shows a 60-second countdown.
        assertEquals("重新获取(60s)", ((Button) check.findViewById(R.id.login_code_btn)).getText().toString());

        // With the code field empty, tapping next only shows the get-code-first toast.
        click(check, R.id.login_forgetpwd_btn);
        assertEquals(check.getString(R.string.auth_get_code), toast());
        // Picks a six-digit code that cannot match the real one: 222222 if the real code happens
        // to be 111111, otherwise 111111.
        type(check, R.id.gorget_editext_code, code.equals("111111") ? "222222" : "111111");
        click(check, R.id.login_forgetpwd_btn);
        waitForToast(check.getString(R.string.error_code));
        // A wrong code starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The reset screen receives the phone and the checked code as intent extras.
        Intent intent = openReset(check, code).getIntent();
        assertEquals(PHONE, intent.getStringExtra("cellphone"));
        assertEquals(code, intent.getStringExtra("authCode"));
    }

    @Test
    public void newPasswordReplacesTheOldOneAndLeadsBackToSignIn() {
        CheckPhoneNumberActivity check = openCodeCheck();
        ResetLoginPwdActivity reset = openReset(check, requestCode(check));
        click(reset, R.id.rest_pwd_btn);
        // An empty new password is refused before any request.
        assertEquals(reset.getString(R.string.pwd_no_cant_empty), toast());
        // A three-letter password is refused locally with the input_right_pwd message.
        type(reset, R.id.forget_editext_code, "new");
        click(reset, R.id.rest_pwd_btn);
        assertEquals(reset.getString(R.string.input_right_pwd), toast());

        type(reset, R.id.forget_editext_code, "new456");
        click(reset, R.id.rest_pwd_btn);
        // Success returns to the login screen and closes the code-check screen too.
        LoginActivity login = awaitNext(LoginActivity.class);
        assertEquals(reset.getString(R.string.reset_pwd_success), toast());
        assertTrue(check.isFinishing());

        type(login, R.id.login_editext, PHONE);
        click(login, R.id.login_btn);
        LoginPwdActivity pwd = awaitNext(LoginPwdActivity.class);
        // The old password must now fail, and the new one must lead to the home page.
        type(pwd, R.id.et_user_pwd, "old123");
        click(pwd, R.id.btn_login);
        waitForToast(pwd.getString(R.string.pwd_error_afresh_input));
        type(pwd, R.id.et_user_pwd, "new456");
        click(pwd, R.id.btn_login);
        awaitNext(CommonWebViewActivity.class);
    }

    @Test
    public void aRefusedResetShowsTheServersMessage() {
        CheckPhoneNumberActivity check = openCodeCheck();
        ResetLoginPwdActivity reset = openReset(check, requestCode(check));
        // Advancing 62 s outlasts the 60-second countdown, so the get-code button can be tapped
        // again.
        idleFor(62000);
        requestCode(check);
        // The reset screen still holds the first code. The server rejects the reset, and its own
        // message appears as the toast.
        type(reset, R.id.forget_editext_code, "new456");
        click(reset, R.id.rest_pwd_btn);
        waitForToast("验证码无效");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
