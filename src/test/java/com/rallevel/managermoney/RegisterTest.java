/*
 * Drives the two registration screens end to end: the phone-and-code screen, reached from the
 * guide's register button, and the password screen it opens. The helpers chain so each test starts
 * where it needs to. openRegister reaches the first screen, requestCode fills the phone and asks
 * for a code, and openPasswordStep completes the first screen with that code to land on the
 * second. Tests then check toasts, dialogs, cached values, started intents and what the test
 * server recorded. Calling server.addUser first makes a phone count as already taken.
 */
package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.managermoney.activity.LoginActivity;
import com.rallevel.managermoney.activity.RegisterActivity;
import com.rallevel.managermoney.activity.RegisterPWDActivity;
import com.rallevel.managermoney.model.UserInfoEntity;
import com.rallevel.managermoney.model.UserPrivacyModule;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.CacheUtils;
import com.rallevel.managermoney.webview.CommonWebViewActivity;

import org.junit.Test;

/** Jobs 7 and 8: registering with phone and code, then password. */
public class RegisterTest extends AppTestBase {

    /**
     * An 11-digit number beginning with 1, the shape the screen accepts, unlike the 10-digit value
     * refused in nextChecksInvitationPhoneAndCodeThenShowsTheServersAnswer.
     */
    static final String PHONE = "13900139002";

    /**
     * Taps register on the guide screen and expects the registration screen to be the next
     * activity started.
     */
    private RegisterActivity openRegister() {
        click(openGuide(), R.id.register);
        return next(RegisterActivity.class);
    }

    /** Gets a code for the phone and returns it once the countdown has started. */
    private String requestCode(RegisterActivity register, String phone) {
        // The phone must be in its field before the code button is pressed. "0" is the code
        // purpose used for registration, the same one knownPhoneOffersToSignInWithThatPhone checks
        // is never issued for a taken phone.
        type(register, R.id.editext_phone, phone);
        return requestCode(register, R.id.regist_code_btn, phone, "0");
    }

    /**
     * Reaches the password screen with a real code. Pass an empty invitation code to skip that
     * field, since a non-empty one must also pass the screen's format check.
     */
    private RegisterPWDActivity openPasswordStep(String invitationCode) {
        RegisterActivity register = openRegister();
        type(register, R.id.editext_code, requestCode(register, PHONE));
        type(register, R.id.authcode_no_write, invitationCode);
        click(register, R.id.register_next);
        return awaitNext(RegisterPWDActivity.class);
    }

    @Test
    public void newPhoneGetsACodeThatCountsDownAndOpensThePasswordStep() {
        RegisterActivity register = openRegister();
        String code = requestCode(register, PHONE);
        Button button = (Button) register.findViewById(R.id.regist_code_btn);
        // As soon as the code is requested, the button switches to the countdown, starting at 60
        // seconds.
        assertEquals("重新获取(60s)", button.getText().toString());
        assertNotNull(code);
        // Idles 62 s, two seconds past the 60-second countdown, so the timer has surely ended and
        // the button is back to its retry label.
        idleFor(62000);
        assertTrue(button.isEnabled());
        assertEquals(register.getString(R.string.register_check_repeat), button.getText().toString());

        type(register, R.id.editext_code, code);
        type(register, R.id.authcode_no_write, "AB12CD");
        click(register, R.id.register_next);
        // The password step receives phone, code and invitation code as extras under these keys;
        // renaming a key on either screen breaks this check.
        Intent intent = awaitNext(RegisterPWDActivity.class).getIntent();
        assertEquals(PHONE, intent.getStringExtra("cellphone"));
        assertEquals(code, intent.getStringExtra("authCode"));
        assertEquals("AB12CD", intent.getStringExtra("shareUserInvitationCode"));
    }

    @Test
    public void passwordStepRegistersSignsInAndOpensTheNewUsersHomePage() {
        RegisterPWDActivity pwd = openPasswordStep("");
        // On this screen the password is typed into the field whose id is editext_phone.
        type(pwd, R.id.editext_phone, "pass1234");
        click(pwd, R.id.register_set);
        CommonWebViewActivity home = awaitNext(CommonWebViewActivity.class);

        // The user saved by registration supplies the id, session and invitation code needed to
        // rebuild the expected home URL.
        UserInfoEntity user = new UserPrivacyModule().getUserInfoEntity(app);
        assertEquals(PHONE, user.getCellphone());
        assertTrue(CacheUtils.getBoolean(app, "is_open_main_pager", false));
        // Both flags are false and the trailing strings empty, the last being the nickname slot,
        // which a fresh registration leaves empty.
        assertEquals(ApiConfig.getApiUrlLoadFirstPage(user.getId(), user.getSessionId(), PHONE,
                user.getInvitationCode(), false, false, "", "", ""), home.getIntent().getStringExtra("url"));
        // The register statistics post arrives asynchronously, so the test polls until exactly one
        // is recorded before reading its flag field.
        waitUntil("register statistics", () -> server.statistics("register").size() == 1);
        assertEquals("register", server.statistics("register").get(0).get("flag"));
    }

    @Test
    public void knownPhoneOffersToSignInWithThatPhone() {
        // Registering the phone first makes the code request meet an already-registered answer
        // instead of issuing a code.
        server.addUser(PHONE, "abc123", null);
        RegisterActivity register = openRegister();
        type(register, R.id.editext_phone, PHONE);
        click(register, R.id.regist_code_btn);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The phone reaches the sign-in screen through the cache key go_to_login_user_phone, which
        // fills the login field checked below.
        assertEquals(PHONE, CacheUtils.getString(app, "go_to_login_user_phone", ""));
        assertNull(server.lastCode(PHONE, "0"));
        LoginActivity login = next(LoginActivity.class);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_editext)).getText().toString());
    }

    @Test
    public void nextChecksInvitationPhoneAndCodeThenShowsTheServersAnswer() {
        RegisterActivity register = openRegister();
        // "AB-12" holds a hyphen and is refused before phone or code are looked at, so the
        // invitation check runs first.
        type(register, R.id.authcode_no_write, "AB-12");
        click(register, R.id.register_next);
        assertEquals(register.getString(R.string.input_right_invited_code), toast());
        // Clearing the invitation code passes that check; with a phone but no code the next
        // refusal is the empty-field message.
        type(register, R.id.authcode_no_write, "");
        type(register, R.id.editext_phone, PHONE);
        click(register, R.id.register_next);
        assertEquals(register.getString(R.string.phone_or_pwd_not_empty), toast());
        // "12ab" is refused as a malformed code before any request is made.
        type(register, R.id.editext_code, "12ab");
        click(register, R.id.register_next);
        assertEquals(register.getString(R.string.iput_right_phone_or_pwd), toast());
        // The code button checks the phone on its own: empty first, then 1390013900, which has
        // only ten digits.
        type(register, R.id.editext_phone, "");
        click(register, R.id.regist_code_btn);
        assertEquals(register.getString(R.string.phone_not_empty), toast());
        type(register, R.id.editext_phone, "1390013900");
        click(register, R.id.regist_code_btn);
        assertEquals(register.getString(R.string.input_right_phone), toast());

        type(register, R.id.editext_phone, PHONE);
        String code = requestCode(register, PHONE);
        // Picks a code sure to differ from the issued one: 222222 if the real code is 111111,
        // otherwise 111111.
        type(register, R.id.editext_code, code.equals("111111") ? "222222" : "111111");
        click(register, R.id.register_next);
        // The refusal text comes from the server's answer, and the screen stays put with no
        // activity started.
        waitForToast("验证码无效");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordStepChecksThePasswordAndRefusesATakenPhone() {
        RegisterPWDActivity pwd = openPasswordStep("");
        // An empty password and then "a b", which contains a space, are each refused on the spot
        // with their own message.
        click(pwd, R.id.register_set);
        assertEquals(pwd.getString(R.string.pwd_no_cant_empty), toast());
        type(pwd, R.id.editext_phone, "a b");
        click(pwd, R.id.register_set);
        assertEquals(pwd.getString(R.string.input_right_pwd), toast());

        // The phone is taken only after its code was issued, so the final register call meets a
        // registered phone.
        server.addUser(PHONE, "other99", null);
        type(pwd, R.id.editext_phone, "pass1234");
        click(pwd, R.id.register_set);
        waitForToast(pwd.getString(R.string.phone_exsit));
        // A refused registration must leave the opened-home flag unset.
        assertFalse(CacheUtils.getBoolean(app, "is_open_main_pager", false));
    }

    @Test
    public void agreementLinkOpensTheTitledAgreementPage() {
        RegisterPWDActivity pwd = openPasswordStep("");
        click(pwd, R.id.startline_deal);
        CommonWebViewActivity page = next(CommonWebViewActivity.class);
        // The agreement link opens the shared web screen with the protocol URL and sets its title
        // bar from it.
        assertEquals(ApiConfig.getRegisterProtocolUrl(), page.getIntent().getStringExtra("url"));
        assertEquals("用户服务与隐私协议",
                ((TextView) page.findViewById(R.id.tv_navigation_title)).getText().toString());
    }
}
