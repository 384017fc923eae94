/*
 * Works on both tabs of StoreGoodsActivity, chosen by the ASDA extra: the store's own goods on tab
 * 0 and platform goods on tab 1. Each test clicks row buttons, enters and leaves batch mode
 * through tv_batch and tv_return, and checks flags in Backend.server().state() via goods(), which
 * other test classes reuse. The rebind tests toggle a flag, rebind the list by leaving batch mode,
 * and toggle again, showing the row reflects the server value rather than a stale one. open() logs
 * in and returns the chosen tab's fragment view.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommending one of the store's goods and taking it off the shelf in batch mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h1200dp")
public class StoreGoodsShelfTest {

    @Test
    public void recommendsThenShelvesOffSelected() {
        Backend.login("owner01");
        StoreGoodsActivity activity = Robolectric.buildActivity(StoreGoodsActivity.class,
                new Intent().putExtra("ASDA", 0)).setup().get();
        View fragment = activity.getSupportFragmentManager().getFragments().get(0).requireView();
        RecyclerView list = fragment.findViewById(R.id.recyclerViewGoods);
        String name = "贝乐较大婴儿奶粉2段 900g";
        Backend.waitFor(() -> Backend.texts(list).contains(name));
        // getAsJsonObject returns the element itself rather than a copy, so the waits below see
        // changes made to that element of the state.
        JsonObject goods = goods("G1002");

        // Recommending G1002 from its row must set isRecommend in the server state.
        Backend.row(list, name).findViewById(R.id.tv_recommend).performClick();
        Backend.waitFor(() -> goods.get("isRecommend").getAsBoolean());

        fragment.findViewById(R.id.tv_batch).performClick();
        View bar = fragment.findViewById(R.id.layout_edit);
        // In batch mode with nothing selected, the change action is refused with the select-goods
        // toast.
        bar.findViewById(R.id.tv_change).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        // Once the check mark shows, a row click selects it, and the edit bar's tv_down takes it
        // off the shelf; the row then has to leave the list.
        Backend.waitFor(() -> Backend.row(list, name).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        Backend.row(list, name).performClick();
        bar.findViewById(R.id.tv_down).performClick();
        Backend.waitFor(() -> !Backend.texts(list).contains(name));
        assertFalse(goods.get("isOnShelf").getAsBoolean());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendStaysAfterRebind() {
        View fragment = open(0);
        RecyclerView list = fragment.findViewById(R.id.recyclerViewGoods);
        String name = "贝乐婴儿配方奶粉1段 800g";
        Backend.waitFor(() -> Backend.texts(list).contains(name));
        Backend.row(list, name).findViewById(R.id.tv_recommend).performClick();
        // The first tap is expected to clear G1001's isRecommend, so the goods starts out
        // recommended.
        Backend.waitFor(() -> !goods("G1001").get("isRecommend").getAsBoolean());

        fragment.findViewById(R.id.tv_batch).performClick();
        fragment.findViewById(R.id.tv_return).performClick();
        // Entering and leaving batch mode rebinds the rows; tv_recommend must then show the
        // cleared state, and a second tap must set the flag again.
        Backend.waitFor(() -> !Backend.row(list, name).findViewById(R.id.tv_recommend).isSelected());
        Backend.row(list, name).findViewById(R.id.tv_recommend).performClick();
        Backend.waitFor(() -> goods("G1001").get("isRecommend").getAsBoolean());
    }

    @Test
    public void platformShelfStaysAfterRebindAndBatchTakesOff() {
        // With changePriceType set to "1" before the page loads, the row's tv_down tap must put
        // G2002 on the shelf, as the following wait checks.
        goods("G2002").addProperty("changePriceType", "1");
        View fragment = open(1);
        RecyclerView list = fragment.findViewById(R.id.recyclerViewGoods);
        String name = "小熊儿童鱼油 30粒";
        Backend.waitFor(() -> Backend.texts(list).contains(name));
        Backend.row(list, name).findViewById(R.id.tv_down).performClick();
        Backend.waitFor(() -> goods("G2002").get("isOnShelf").getAsBoolean());

        fragment.findViewById(R.id.tv_batch).performClick();
        fragment.findViewById(R.id.tv_return).performClick();
        // After the batch round trip, the row button must read 下架, matching the shelved state.
        Backend.waitFor(() -> "下架".contentEquals(((android.widget.TextView) Backend.row(list, name).findViewById(R.id.tv_down)).getText()));

        fragment.findViewById(R.id.tv_batch).performClick();
        Backend.waitFor(() -> Backend.row(list, name).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        Backend.row(list, name).performClick();
        // The edit bar's tv_down shares its id with the row buttons, so it is looked up inside
        // layout_edit.
        fragment.findViewById(R.id.layout_edit).findViewById(R.id.tv_down).performClick();
        Backend.waitFor(() -> !goods("G2002").get("isOnShelf").getAsBoolean());
        // Only the selected G2002 comes off; G1001 must remain on the shelf.
        assertTrue(goods("G1001").get("isOnShelf").getAsBoolean());
    }

    /**
     * getFragments() is indexed by tab number, so the fragment order in the manager must match the
     * tab order.
     */
    private static View open(int tab) {
        Backend.login("owner01");
        StoreGoodsActivity activity = Robolectric.buildActivity(StoreGoodsActivity.class,
                new Intent().putExtra("ASDA", tab)).setup().get();
        return activity.getSupportFragmentManager().getFragments().get(tab).requireView();
    }

    /**
     * Linear search on goodsCodeSale. Unlike MaterialTabActivityTest.material, a missing code
     * fails the test with an AssertionError carrying the code.
     */
    static JsonObject goods(String code) {
        for (com.google.gson.JsonElement g : Backend.server().state().getAsJsonArray("goods")) {
            if (code.equals(g.getAsJsonObject().get("goodsCodeSale").getAsString())) return g.getAsJsonObject();
        }
        throw new AssertionError(code);
    }
}
