/*
 * Loads VStoreGoodsActivity's list, narrows it with a keyword search, and opens a row. The search
 * check waits for exactly one child row. The row click is checked through the started Intent,
 * which must target GoodsDetailForStoreActivity with G1001 as EXTRA-ID.
 */
package com.belravex.store.ui.goods;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's goods list, searched, and a row opening the store goods detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h1200dp")
public class StoreGoodsListTest {

    @Test
    public void searchesShelvedGoodsAndOpensDetail() {
        Backend.login("owner01");
        VStoreGoodsActivity activity = Robolectric.setupActivity(VStoreGoodsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> Backend.texts(list).contains("贝乐婴儿配方奶粉1段 800g"));
        // Shown goods rows are expected to carry the share-to-earn label.
        assertTrue(Backend.texts(list).contains("分享赚"));

        ((EditText) activity.findViewById(R.id.edit_search)).setText("1段");
        activity.findViewById(R.id.tv_search).performClick();
        // getChildCount counts laid-out rows, so a count of 1 means the 1段 keyword left a single
        // goods.
        Backend.waitFor(() -> list.getChildCount() == 1 && Backend.texts(list).contains("1段"));

        // The first child is the only row left, expected to be G1001.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailForStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1001", next.getStringExtra("EXTRA-ID"));
    }
}
