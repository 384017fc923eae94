/*
 * Drives the settings activity under Robolectric against the test backend, logging in as owner01
 * before each test. hubEntries walks one activity through the version text, the update check,
 * cache clearing and four entries, each read back through open, which clicks a view and takes the
 * intent it started. leavingBeforeTheStoreQrCodeArrives destroys the activity right after
 * requesting the QR code and checks that no dialog appears once the reply could have come.
 */
package com.belravex.store.ui.more;

import com.belravex.store.Backend;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belravex.store.R;
import com.belravex.store.ui.common.WebArticleActivity;
import com.belravex.store.ui.goods.MainThreadCallbacks;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub shows version and account section, checks for updates, clears the cache folder and opens its entries, About among them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NullTextToast.class, MainThreadCallbacks.class}, instrumentedPackages = "retrofit2")
public class SettingActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    // Clicks the view and consumes the next started intent from the activity's shadow queue, so
    // each call sees only the intent its own click produced; it returns null if the click started
    // nothing.
    private static Intent open(SettingActivity setting, int id) {
        setting.findViewById(id).performClick();
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void hubEntries() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("1.0.18", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_info).getVisibility());

        setting.findViewById(R.id.tv_update).performClick();
        Backend.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        File cached = new File(setting.getCacheDir(), "image_manager_disk_cache/picture.0");
        // Both steps must return true, and mkdirs returns false if the image cache folder already
        // exists, so this also requires a fresh cache directory.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        setting.findViewById(R.id.tv_clear).performClick();
        assertEquals("已清理", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        assertEquals(FeedbackActivity.class.getName(), open(setting, R.id.tv_feedback).getComponent().getClassName());
        assertEquals(AddressActivity.class.getName(), open(setting, R.id.layout_address).getComponent().getClassName());
        Intent article = open(setting, R.id.tv_private);
        assertEquals(WebArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("privacy_agreement", article.getStringExtra("data"));
        assertEquals("隐私协议", article.getStringExtra(Intent.EXTRA_TITLE));

        // The About entry's intent is fed straight into a real WebArticleActivity, whose WebView
        // is then read for the HTML it loaded.
        WebArticleActivity about = Robolectric.buildActivity(WebArticleActivity.class, open(setting, R.id.tv_about)).setup().get();
        WebView web = about.findViewById(R.id.webView);
        Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
    }

    @Test
    public void leavingBeforeTheStoreQrCodeArrives() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.tv_qrCode).performClick();
        controller.pause().stop().destroy();
        // Three seconds past now gives any late QR code reply time to land after destroy; the wait
        // holds until the clock passes that mark.
        long replied = System.currentTimeMillis() + 3000;
        Backend.waitFor(() -> System.currentTimeMillis() > replied);
        assertFalse(Backend.dialog() != null && Backend.dialog().isShowing());
    }
}
