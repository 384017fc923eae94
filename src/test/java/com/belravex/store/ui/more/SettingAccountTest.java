/*
 * Sets up a visitor account with a fixed phone number before each test, then opens
 * SettingActivity. One test logs out through the confirm dialog and expects no login and the
 * splash screen next. The other taps update and waits for the latest-version toast.
 */
package com.belravex.store.ui.more;

import android.os.Looper;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.ui.SplashActivity;
import com.belravex.store.ui.user.Accounts;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Log out and the manual update check, from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class SettingAccountTest {

    @Before
    public void setUp() {
        // Every test here starts from this visitor account instead of the owner login used
        // elsewhere.
        Accounts.visitor("13900000121");
    }

    @Test
    public void logoutRestartsApp() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.tv_logout).performClick();
        Backend.dialog().findViewById(R.id.tv_confirm).performClick();
        // Idling the main looper for one second lets work delayed after the confirm run before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(UserInfoManager.INSTANCE.isLogin());
        // A logged-out app must restart at SplashActivity, read from the intent the settings
        // screen started.
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckSaysLatest() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.tv_update).performClick();
        // The update check answers later, so the test waits for the toast instead of asserting at
        // once.
        Backend.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
