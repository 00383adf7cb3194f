/*
 * Tests logging in with an SMS code against the test server. requestCode types the number, taps
 * the request button, waits for the countdown and reads the issued code from the store's
 * login_codes table. submit types a code and taps submit. The three tests cover a correct code, a
 * wrong code and a malformed number.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Types the phone number and asks for a code; returns the code the server issued. */
    private String requestCode(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        login.findViewById(R.id.tvRequestBankValidCode).performClick();
        TextView countDown = (TextView) login.findViewById(R.id.tvRequestBankValidCode);
        // The code is read only after the button's text turns into a countdown ending in "s", so
        // the code's row is looked up after the request went out.
        waitUntil(() -> countDown.getText().toString().endsWith("s"));
        return server.store.first("login_codes", "mobile", mobile).get("code").getAsString();
    }

    private void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.etPassword)).setText(code);
        // submit fails here if the screen keeps the button disabled for the typed code.
        assertTrue(login.findViewById(R.id.tvSubmit).isEnabled());
        login.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void theCodeSentByTheServerLogsTheMemberInAndOpensTheHomePage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, requestCode(login, "13812340001"));

        Screens.next(HomePageActivity.class);
        UserModel user = UserController.getInstance().getUserInfo(app);
        // The server member found by the stored token must have the typed number, and the locally
        // saved account must match it.
        assertEquals("13812340001", server.store.memberByToken(user.member_session_id).get("mobile").getAsString());
        assertEquals("13812340001", UserController.getInstance().getUserAccount(app));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(login, "13812340002");
        // The wrong code is "0000" unless that is the issued code, in which case it is "1111", so
        // it never matches.
        submit(login, code.equals("0000") ? "1111" : "0000");

        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no session is stored and no screen was started.
        assertFalse(UserController.getInstance().isLogin(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMalformedPhoneNumberIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("1381234");
        login.findViewById(R.id.tvRequestBankValidCode).performClick();

        waitUntil(() -> app.getString(R.string.valid_account_fail).equals(ShadowToast.getTextOfLatestToast()));
        // No code row for the number shows that the request never reached the server.
        assertNull(server.store.first("login_codes", "mobile", "1381234"));
    }
}
