/*
 * Checks the materials zone against the backend's JSON state. One test downloads and shares a
 * material and reads the flags recorded in the server state. The other checks that a category
 * tab's fragment still shows its own category after the activity is recreated. material() looks
 * entries up by id in the state, so the assertions see the server's view rather than the UI's. The
 * second test borrows TrainListActivityTest.tab to read one ViewPager page by its fragment tag.
 */
package com.belravex.store.ui.goods;

import android.app.Dialog;
import android.view.View;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The materials zone lists materials by tab; downloading one saves its picture, sharing it needs WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class MaterialTabActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Linear search of the server's materials array by id; it returns null when no entry matches,
     * so a chained get() on the result would throw NullPointerException.
     */
    private JsonObject material(String id) {
        for (JsonElement e : Backend.server().state().getAsJsonArray("materials")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void downloadAndShare() {
        MaterialTabActivity tab = Robolectric.buildActivity(MaterialTabActivity.class).setup().get();
        Shopper.waitText(tab, "品牌素材");
        Shopper.waitText(tab, "维生素软糖推荐");
        // The title text is found first; the loop below then climbs to the first ancestor
        // containing a layout_share view, which is that material's row.
        View item = Shopper.find(tab.getWindow().getDecorView(), "维生素软糖推荐");
        while (item.findViewById(R.id.layout_share) == null) item = (View) item.getParent();
        item.findViewById(R.id.layout_share).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith returns false and the
        // wait keeps polling instead of throwing.
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已下载到:"));
        // Material 3 is the one whose row was clicked; its isDownload flag must now be set in the
        // server state.
        assertTrue(material("3").get("isDownload").getAsBoolean());

        // Backend.dialog() supplies the sheet shown after the download, and its submit button is
        // the share action.
        Dialog share = Backend.dialog();
        share.findViewById(R.id.tv_submit).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The share is expected to be recorded as isShare on the server even though the toast
        // reports WeChat missing.
        Backend.waitFor(() -> material("3").get("isShare").getAsBoolean());
    }

    @Test
    public void categoryTabKeepsItsCategoryOnRecreate() {
        ActivityController<MaterialTabActivity> controller = Robolectric.buildActivity(MaterialTabActivity.class).setup();
        Shopper.waitText(controller.get(), "商品素材");
        ((androidx.viewpager.widget.ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Tag of page 1 of viewPager in the android:switcher:<id>:<position> form; the same tag
        // finds the restored fragment after recreation.
        String tag = "android:switcher:" + R.id.viewPager + ":1";
        Backend.waitFor(() -> TrainListActivityTest.tab(controller.get(), tag).contains("1段奶粉种草文案"));
        // recreate() rebuilds the activity from saved state; page 1 must reload its own category,
        // so the stage-1 copy returns and the brand story must stay absent.
        controller.recreate();
        Backend.waitFor(() -> TrainListActivityTest.tab(controller.get(), tag).contains("1段奶粉种草文案"));
        assertFalse(TrainListActivityTest.tab(controller.get(), tag).contains("贝乐品牌故事"));
    }
}
