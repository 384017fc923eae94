/*
 * Drives LoginActivity under Robolectric by typing into its EditTexts and clicking its views, then
 * checks toasts, the next started activity and the user held by UserInfoManager. Toasts go through
 * the NullTextToast shadow, so a toast created with null text still records its later message for
 * ShadowToast. Each test first calls Backend.server(), and the SMS test reads the sent code back
 * from it with lastSmsCode. Every asynchronous step is followed by Backend.waitFor with a
 * condition, such as the activity finishing or a given toast, before anything is asserted.
 */
package com.belravex.store.ui.user;

import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.ui.main.MainActivity;
import com.belravex.store.ui.main.MainStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login (and the agreement check); SMS-code login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Backend.server();
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginOpensMainAndRemembersAccount() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_account, "owner01");
        type(login, R.id.edit_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        // The first click comes with the agreement box not yet tapped, so login is refused with
        // this toast and the activity stays open.
        assertEquals("需同意相关协议", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // After iv_check is tapped, the same tv_login click goes ahead and ends with the activity
        // finishing.
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.tv_login).performClick();
        Backend.waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("owner01", UserInfoManager.INSTANCE.getUser().getUsername());
        // A fresh LoginActivity is expected to refill the account from the last login but leave
        // the password field empty.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("owner01", ((EditText) again.findViewById(R.id.edit_account)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.edit_pwd)).getText().toString());
    }

    @Test
    public void smsCodeLoginOpensMainStore() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.toggleButton).performClick();
        type(login, R.id.edit_phone, "13800000003");
        login.findViewById(R.id.tv_code).performClick();
        Backend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.findViewById(R.id.tv_code).isEnabled());

        type(login, R.id.edit_code, Backend.server().lastSmsCode("13800000003"));
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.tv_login).performClick();
        Backend.waitFor(login::isFinishing);

        assertEquals(MainStoreActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // With this phone the logged-in user has shop member type "3", and the started activity is
        // MainStoreActivity, not the MainActivity of the password test.
        assertEquals("3", UserInfoManager.INSTANCE.getUser().getShopMemberType());
    }
}
