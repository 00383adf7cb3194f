/*
 * Tests the settings screens: the two switches and whether they are kept in the "Setting"
 * preferences, and the share dialog. It also tests password changes, phone changes and opening the
 * black list. submit clears earlier toasts, fills the three password boxes, taps submit and waits
 * for the expected toast. Each store check follows the wait for that screen's own result.
 */
package com.norberen.jiayu.activity.setting;

import static com.norberen.jiayu.JiaYuScreens.open;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.norberen.jiayu.merchant.widgts.SwitchButton;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The other version's settings: notice and privacy switches, password, phone, black list, sharing. */
public class SettingScreensTest extends AppTest {

    /**
     * Clearing toasts first makes the wait match only this submission's toast; otherwise a toast
     * with the same text from an earlier call would pass at once.
     */
    private static void submit(ModifyPasswordActivity screen, String old, String neu, String again, String toast) {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(again);
        screen.findViewById(R.id.bt_modify_password_submit).performClick();
        waitUntil(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void switchesAreKeptInThePreferences() {
        ((SwitchButton) open(MessageActivity.class).findViewById(R.id.sb_newMessNotify)).setChecked(true);
        ((SwitchButton) open(PrivacyAndSecurityActivity.class).findViewById(R.id.sb_nearby)).setChecked(true);
        // Checking the message switch stores 1 under "newMessage" in the "Setting" preferences, in
        // place of the default 0.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt("newMessage", 0));
        // Freshly opened screens must show both switches as on, read back from the preferences.
        assertTrue(((SwitchButton) open(MessageActivity.class).findViewById(R.id.sb_newMessNotify)).isChecked());
        assertTrue(((SwitchButton) open(PrivacyAndSecurityActivity.class).findViewById(R.id.sb_nearby)).isChecked());

        ShareFriendDialog share = new ShareFriendDialog(open(PrivacyAndSecurityActivity.class));
        share.show();
        assertTrue(share.findViewById(R.id.bt_share_weibo).isShown());
    }

    @Test
    public void passwordAndPhoneAreChangedAndTheBlackListOpens() throws Exception {
        UserModel member = TestServer.login("13814000050");
        PrivacyAndSecurityActivity privacy = open(PrivacyAndSecurityActivity.class);
        privacy.findViewById(R.id.bt_modifyPass).performClick();
        ModifyPasswordActivity password = Screens.next(ModifyPasswordActivity.class);
        submit(password, "x", "jiayu123", "jiayu123", "密码已修改"); // logged in by code: no password to check yet
        // A freshly opened screen is used so the next two submissions start from empty boxes.
        password = open(ModifyPasswordActivity.class);
        // A wrong old password is rejected with a toast. The next line then changes the password
        // using the one set just before.
        submit(password, "jiayu000", "jiayu456", "jiayu456", "原密码错误");
        submit(password, "jiayu123", "jiayu456", "jiayu456", "密码已修改");
        assertEquals("jiayu456", server.store.first("members", "id", member.id).get("password").getAsString());

        privacy.findViewById(R.id.bt_Phone).performClick();
        ModifyPhoneActivity phone = Screens.next(ModifyPhoneActivity.class);
        EditText number = (EditText) phone.findViewById(R.id.et_new_phone);
        number.setText("13900000001");
        phone.findViewById(R.id.bt_modify_phone_submit).performClick();
        // A number already registered to another member is refused with a toast, and the screen
        // stays open for another try.
        waitUntil(() -> ShadowToast.showedToast("该手机号已注册"));
        number.setText("13814000051");
        phone.findViewById(R.id.bt_modify_phone_submit).performClick();
        // The screen finishes once the change succeeds, and only then is the stored mobile read.
        waitUntil(phone::isFinishing);
        assertEquals("13814000051", server.store.first("members", "id", member.id).get("mobile").getAsString());

        privacy.findViewById(R.id.bt_blackList).performClick();
        // Screens.next checks that the black list screen was started.
        Screens.next(BlackListActivity.class);
    }
}
