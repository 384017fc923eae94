/*
 * Opens StoreGoodsActivity on tab 1 through the ASDA extra and sets a profit ratio on one selected
 * platform goods in batch mode. Batch mode is entered with tv_batch, and a row is selected by
 * clicking it once its check mark shows. tv_change then opens a ChangePriceDialog, and the server
 * state is checked after it closes. The 1200dp-tall screen keeps the target row laid out.
 */
package com.belravex.store.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.widget.dialog.ChangePriceDialog;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Batch profit ratio on selected platform goods, put on the shelf at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h1200dp")
public class StoreGoodsBatchProfitTest {

    @Test
    public void setsProfitRatioAndShelves() {
        Backend.login("owner01");
        StoreGoodsActivity activity = Robolectric.buildActivity(StoreGoodsActivity.class,
                new Intent().putExtra("ASDA", 1)).setup().get();
        // both fragments hold a recyclerViewGoods; the platform one is the shown one
        View fragment = activity.getSupportFragmentManager().getFragments().get(1).requireView();
        RecyclerView platform = fragment.findViewById(R.id.recyclerViewGoods);
        String name = "小熊儿童鱼油 30粒";
        Backend.waitFor(() -> Backend.texts(platform).contains(name));

        fragment.findViewById(R.id.tv_batch).performClick();
        // The row is clicked only after its check mark becomes visible, the sign that batch mode
        // has rebound the list.
        Backend.waitFor(() -> Backend.row(platform, name).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        Backend.row(platform, name).performClick();
        fragment.findViewById(R.id.tv_change).performClick();
        Dialog dialog = Backend.dialog();
        // The batch change must use ChangePriceDialog, whose edit_rate field takes the ratio.
        assertTrue(dialog instanceof ChangePriceDialog);
        ((EditText) dialog.findViewById(R.id.edit_rate)).setText("10");
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> !dialog.isShowing());

        // After the dialog closes, the success toast must show, and G2002 must be on the shelf
        // with changePriceType SINGLE.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        JsonObject goods = StoreGoodsShelfTest.goods("G2002");
        assertTrue(goods.get("isOnShelf").getAsBoolean());
        assertEquals("SINGLE", goods.get("changePriceType").getAsString());
    }
}
