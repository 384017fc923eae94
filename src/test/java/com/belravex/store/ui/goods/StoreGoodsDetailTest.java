/*
 * Exercises GoodsDetailForStoreActivity in two cases. First, G2002's detail is shown and
 * collected, and its spec dialog is opened. Second, G2001's batches are emptied in the server
 * state before the page opens, so its spec dialog must refuse the order. Both tests read or edit
 * Backend.server().state() directly: the first to find the collect record, the second to shape the
 * data before the activity loads.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.widget.dialog.GoodsAttrDialog;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Store goods detail, collecting it, and starting an order for a customer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreGoodsDetailTest {

    @Test
    public void showsDetailCollectsAndOpensSpecDialog() {
        Backend.login("owner01");
        GoodsDetailForStoreActivity activity = Robolectric.buildActivity(GoodsDetailForStoreActivity.class,
                new Intent().putExtra("EXTRA-ID", "G2002")).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        // The name appearing is the signal that the detail request has returned.
        Backend.waitFor(() -> "小熊儿童鱼油 30粒".equals(name.getText().toString()));
        assertEquals("货号:G2002", ((TextView) activity.findViewById(R.id.tv_goodsSn)).getText().toString());

        activity.findViewById(R.id.iv_collect).performClick();
        // The test waits for iv_collect to turn selected before reading the toast and the server
        // state.
        Backend.waitFor(() -> activity.findViewById(R.id.iv_collect).isSelected());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Scans every collect record; |= keeps the flag true once any record has goods code G2002.
        boolean saved = false;
        for (JsonElement c : Backend.server().state().getAsJsonArray("collects")) {
            saved |= "G2002".equals(c.getAsJsonObject().get("goodsCodeSale").getAsString());
        }
        assertTrue(saved);

        activity.findViewById(R.id.tv_shareOrder).performClick();
        // tv_shareOrder must show a GoodsAttrDialog, and the wait holds until both its type and
        // its showing state match.
        Backend.waitFor(() -> Backend.dialog() instanceof GoodsAttrDialog && Backend.dialog().isShowing());
    }

    @Test
    public void specDialogOfGoodsWithoutBatchesReportsNoStock() {
        Backend.login("owner01");
        // Editing the state before buildActivity means the detail loads G2001 with an empty
        // batches array.
        for (JsonElement g : Backend.server().state().getAsJsonArray("goods")) {
            if ("G2001".equals(g.getAsJsonObject().get("goodsCodeSale").getAsString())) g.getAsJsonObject().add("batches", new JsonArray());
        }
        GoodsDetailForStoreActivity activity = Robolectric.buildActivity(GoodsDetailForStoreActivity.class,
                new Intent().putExtra("EXTRA-ID", "G2001")).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        Backend.waitFor(() -> "小熊儿童维生素软糖 60粒".equals(name.getText().toString()));
        activity.findViewById(R.id.tv_shareOrder).performClick();
        Backend.waitFor(() -> Backend.dialog() instanceof GoodsAttrDialog && Backend.dialog().isShowing());
        // Raising the quantity and submitting with no batches must produce the stock-shortage
        // toast.
        Backend.dialog().findViewById(R.id.iv_add).performClick();
        Backend.dialog().findViewById(R.id.tv_submit).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }
}
