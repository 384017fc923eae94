/*
 * Opens the platform goods detail for G1001, taps share, and checks the poster dialog and its two
 * buttons. The configuration adds MainThreadCallbacks and instruments retrofit2 so the shadow
 * applies to it. As a result, Retrofit enqueue() callbacks run on the main looper, where the test
 * drives the UI.
 */
package com.belravex.store.ui.goods;

import android.app.Dialog;
import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing goods loads the QR poster; without WeChat the share says so, and the poster can be saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NullTextToast.class, MainThreadCallbacks.class}, instrumentedPackages = "retrofit2", qualifiers = "h2000dp")
public class ShareGoodsDialogTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void sharePoster() {
        GoodsDetailForPlatformActivity detail = Robolectric.buildActivity(GoodsDetailForPlatformActivity.class,
                new Intent().putExtra("EXTRA-ID", "G1001")).setup().get();
        Shopper.waitText(detail, "货号:G1001");
        detail.findViewById(R.id.iv_share).performClick();
        // The test waits for the dialog that holds tv_shareWx rather than the latest dialog,
        // because progress dialogs may show while the poster loads.
        Dialog poster = Shopper.dialogWith(R.id.tv_shareWx);
        String texts = Backend.texts(poster.getWindow().getDecorView());
        // The joined texts serve as the failure message, so a miss shows what the poster held.
        assertTrue(texts, texts.contains("贝乐婴儿配方奶粉1段 800g"));

        poster.findViewById(R.id.tv_shareWx).performClick();
        // Each toast is read right after its click, so both buttons are expected to report without
        // waiting on the looper.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        poster.findViewById(R.id.tv_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }
}
