/*
 * Exercises GoodsDetailForPlatformActivity against the backend, with each test building it for one
 * goods code through open. The tests cover the detail text, the tag and coupon lists, and the
 * service button. They also cover collecting and uncollecting, claiming a coupon, a
 * controlled-goods request through a dialog, and downloading a manual image whose URL has no
 * extension. Server effects are read back with server, which scans one array of the backend state
 * for a field value.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.common.PhotoViewActivity;
import com.belravex.store.ui.more.ServiceActivity;
import com.google.gson.JsonElement;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform goods detail page, collecting, claiming a coupon and applying for a controlled product. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class GoodsDetailForPlatformActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Only EXTRA-ID is set, and that code picks the record the activity loads.
     */
    private GoodsDetailForPlatformActivity open(String code) {
        return Robolectric.buildActivity(GoodsDetailForPlatformActivity.class, new Intent().putExtra("EXTRA-ID", code)).setup().get();
    }

    /**
     * True if any element of the named array has the field with exactly this string value.
     * Elements lacking the field are skipped instead of failing.
     */
    private boolean server(String collection, String field, String value) {
        for (JsonElement e : Backend.server().state().getAsJsonArray(collection)) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) return true;
        }
        return false;
    }

    @Test
    public void viewDetail() {
        GoodsDetailForPlatformActivity detail = open("G1001");
        Shopper.waitText(detail, "物流很快");
        // The whole screen text is read once, after the comment text is present, and serves as the
        // failure message for each assert below.
        String texts = Backend.texts(detail);
        assertTrue(texts, texts.contains("贝乐婴儿配方奶粉1段 800g"));
        assertTrue(texts, texts.contains("货号:G1001"));
        // The comment header must carry the count 2.
        assertTrue(texts, texts.contains("商品评价（2）"));
        assertTrue(texts, texts.contains("1段奶粉种草文案"));
        Shopper.waitText(detail, "满300减30");
        RecyclerView tags = detail.findViewById(R.id.recyclerViewTag), coupons = detail.findViewById(R.id.recyclerViewCoupon);
        // The coupon list must hold more than one coupon and lay every one of them out.
        Backend.waitFor(() -> coupons.getAdapter().getItemCount() > 1 && coupons.getChildCount() == coupons.getAdapter().getItemCount());
        // The first tag must be narrower than its list, so tags are not stretched to full width.
        assertTrue(tags.getChildAt(0).getWidth() < tags.getWidth());

        detail.findViewById(R.id.iv_service).performClick();
        assertEquals(ServiceActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** The order button waits for the detail; a detail that fails to load leaves it doing nothing. */
    @Test
    public void shareOrderWithoutDetail() {
        // The backend holds no record for G9999, so the page shows its error text.
        GoodsDetailForPlatformActivity detail = open("G9999");
        Shopper.waitText(detail, "数据不存在或已删除");
        detail.findViewById(R.id.tv_shareOrder).performClick();
        // With no detail loaded, the order button must not close the page.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void collectAndUncollect() {
        GoodsDetailForPlatformActivity detail = open("G1001");
        Shopper.waitText(detail, "货号:G1001");
        View heart = detail.findViewById(R.id.iv_collect);
        // The heart's selected state follows whether the goods is collected, and it starts
        // unselected.
        assertFalse(heart.isSelected());

        heart.performClick();
        Backend.waitFor(heart::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting must add a record to "collects", and uncollecting below must remove it.
        assertTrue(server("collects", "goodsCodeSale", "G1001"));

        heart.performClick();
        Backend.waitFor(() -> !heart.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(server("collects", "goodsCodeSale", "G1001"));
    }

    @Test
    public void claimCoupon() {
        GoodsDetailForPlatformActivity detail = open("G1001");
        Shopper.waitText(detail, "满300减30");
        View row = ((ViewGroup) detail.findViewById(R.id.recyclerViewCoupon)).getChildAt(0);
        // layout_2 is hidden on an unclaimed coupon and must become visible after the claim.
        assertEquals(View.GONE, row.findViewById(R.id.layout_2).getVisibility());

        row.performClick();
        Backend.waitFor(() -> "领取成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row is fetched from the list on each check instead of reusing the row taken before
        // the click.
        Backend.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.recyclerViewCoupon)).getChildAt(0).findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
        // C1 is the bonusId the test expects in the claimed coupons.
        assertTrue(server("myCoupons", "bonusId", "C1"));
    }

    @Test
    public void requestControlledGoods() {
        GoodsDetailForPlatformActivity detail = open("G2001");
        Shopper.waitText(detail, "区域控货");
        detail.findViewById(R.id.tv_request).performClick();
        // The request dialog is located through its edit_message field.
        android.app.Dialog dialog = Shopper.dialogWith(R.id.edit_message);
        dialog.findViewById(R.id.tv_submit).performClick();
        // An empty reason is refused with this toast, and the same dialog is then filled in and
        // submitted again.
        assertEquals("申请原因", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit_message)).setText("门店有稳定客群");
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> "申请已提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The typed reason itself must reach "controlApplies".
        assertTrue(server("controlApplies", "applyReason", "门店有稳定客群"));
    }

    @Test
    public void downloadManualWhoseUrlHasNoExtension() {
        for (JsonElement g : Backend.server().state().getAsJsonArray("goods")) {
            // Points G1002's chineseManual at a server image URL with no file extension, before
            // the page is opened.
            if ("G1002".equals(g.getAsJsonObject().get("goodsCodeSale").getAsString())) g.getAsJsonObject().addProperty("chineseManual", Backend.server().url() + "img/manual1002");
        }
        GoodsDetailForPlatformActivity detail = open("G1002");
        Shopper.waitText(detail, "货号:G1002");
        detail.findViewById(R.id.iv_china).performClick();
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> photo.findViewById(R.id.iv_image) != null && ((ImageView) photo.findViewById(R.id.iv_image)).getDrawable() != null);
        View image = photo.findViewById(R.id.iv_image);
        // A single ACTION_DOWN at the image centre is sent, with down time 0, meta state 0 and no
        // matching up. It must be enough to raise the dialog.
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of that dialog must end in a toast that starts with the downloaded-to prefix,
        // even though the URL has no extension.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已下载到:"));
    }
}
