/*
 * Drives one-key shelving in AKeyStoreActivity. A first-level category is picked, then a
 * second-level one, which fills a brand list. tv_up then opens a ratio dialog whose submit shelves
 * the goods. The test then follows tv_history to the log page. Server state is checked through
 * StoreGoodsShelfTest.goods, which fails with an AssertionError when a code is missing.
 */
package com.belravex.store.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key shelving of a category with a markup ratio, then its operation log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreGoodsAKeyShelfTest {

    @Test
    public void shelvesCategoryAndLogsIt() {
        Backend.login("owner01");
        AKeyStoreActivity activity = Robolectric.setupActivity(AKeyStoreActivity.class);
        RecyclerView first = activity.findViewById(R.id.recyclerView1);
        Backend.waitFor(() -> Backend.texts(first).contains("营养品"));
        // Backend.row picks the row showing 营养品; clicking its name is what loads the second-level
        // list awaited next.
        Backend.row(first, "营养品").findViewById(R.id.tv_name).performClick();
        RecyclerView second = activity.findViewById(R.id.recyclerView2);
        Backend.waitFor(() -> Backend.texts(second).contains("维生素"));
        Backend.row(second, "维生素").findViewById(R.id.tv_name).performClick();
        // Shelving starts only after the brand list shows 小熊健康, the sign that the chosen category
        // has loaded.
        Backend.waitFor(() -> Backend.texts(activity.findViewById(R.id.recyclerViewLogo)).contains("小熊健康"));

        activity.findViewById(R.id.tv_up).performClick();
        Dialog dialog = Backend.dialog();
        ((EditText) dialog.findViewById(R.id.edit_rate)).setText("10");
        // Ratio 10 is submitted; the dialog closing is the wait condition, and only then must the
        // latest toast begin with the success text.
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上架成功"));
        // G2002 is the goods checked for the outcome and must now be on the shelf.
        assertTrue(StoreGoodsShelfTest.goods("G2002").get("isOnShelf").getAsBoolean());

        activity.findViewById(R.id.tv_history).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AKeyStoreHistoryActivity.class.getName(), next.getComponent().getClassName());
        AKeyStoreHistoryActivity history = Robolectric.buildActivity(AKeyStoreHistoryActivity.class, next).setup().get();
        // The log page should list the shelved goods and the 儿童维生素 category text.
        Backend.waitFor(() -> Backend.texts(history).contains("小熊儿童鱼油 30粒"));
        assertTrue(Backend.texts(history).contains("儿童维生素"));
    }
}
