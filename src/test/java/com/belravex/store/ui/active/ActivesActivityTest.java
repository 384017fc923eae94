/*
 * Checks an activity page as seen by a logged-in owner, opened with the activity id ACT01. The
 * share poster must show the offer texts. Its WeChat button must report that WeChat is not
 * installed. The buy button must start order confirmation with the goods id, the data extra and
 * two integer extras.
 */
package com.belravex.store.ui.active;

import android.app.Dialog;
import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.MainThreadCallbacks;
import com.belravex.store.ui.goods.Shopper;
import com.belravex.store.ui.order.ConfirmOrderActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** A temporary activity page: its share poster (WeChat missing is reported) and the owner's buy button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NullTextToast.class, MainThreadCallbacks.class}, instrumentedPackages = "retrofit2", qualifiers = "h2000dp")
public class ActivesActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void shareAndBuy() {
        ActivesActivity active = Robolectric.buildActivity(ActivesActivity.class, new Intent().putExtra("EXTRA-ID", "ACT01")).setup().get();
        Backend.waitFor(() -> {
            // Clicking inside the condition retries share until the page's data has loaded and the
            // poster dialog with its WeChat button is showing.
            active.findViewById(R.id.tv_share).performClick();
            return Backend.dialog() != null && Backend.dialog().isShowing() && Backend.dialog().findViewById(R.id.tv_shareWx) != null;
        });
        Dialog poster = Backend.dialog();
        String texts = Backend.texts(poster.getWindow().getDecorView());
        assertTrue(texts, texts.contains("限时特惠") && texts.contains("贝乐婴儿配方奶粉1段"));
        poster.findViewById(R.id.tv_shareWx).performClick();
        // Asserted straight after the click with no wait, so the toast must be raised within the
        // click.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        poster.dismiss();

        active.findViewById(R.id.tv_buy).performClick();
        Intent next = shadowOf(active).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // ASDA and FDSAF are read with a default of 0, so an absent extra fails rather than
        // matching.
        assertEquals(1, next.getIntExtra("ASDA", 0));
        assertEquals("G1001", next.getStringExtra("EXTRA-ID"));
        assertEquals("B1001A", next.getStringExtra("data"));
        assertEquals(1, next.getIntExtra("FDSAF", 0));
    }
}
