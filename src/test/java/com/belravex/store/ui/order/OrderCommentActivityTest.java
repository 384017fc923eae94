/*
 * Comments on a completed order as owner01, using a copy of SO1005: the platform order detail's
 * comment button opens OrderCommentActivity for its goods, which shows the name and quantity x2. A
 * text and one photo are entered, and submit must finish the page with RESULT_OK and store a
 * comment whose goods code, text and first picture match.
 */
package com.belravex.store.ui.order;

import com.belravex.store.Backend;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commenting on a completed order from its detail, with a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderCommentActivityTest {

    @Test
    public void commentWithPhotoIsSaved() {
        Backend.login("owner01");
        Orders.copy("orders", "orderSn", "SO1005", "SO1005-comment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailForPlatformActivity.class).putExtra("EXTRA-ID", "SO1005-comment");
        OrderDetailForPlatformActivity detail = Robolectric.buildActivity(OrderDetailForPlatformActivity.class, intent).setup().get();
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_orderSn).equals("SO1005-comment"));
        detail.findViewById(R.id.tv_comment).performClick();

        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("贝乐婴儿配方奶粉1段 800g", Orders.text(comment, R.id.tv_name));
        assertEquals("x2", Orders.text(comment, R.id.tv_count));
        ((EditText) comment.findViewById(R.id.edit_message)).setText("奶粉很好，宝宝爱喝");
        // The photo is delivered as the picker's result without any add button being clicked
        // first.
        comment.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        // After one photo the adapter reports two items; the uploaded URL is item 0, read before
        // submitting so it can be compared with the stored pics.
        Backend.waitFor(() -> comment.getAdapter$app().getItemCount() == 2);
        String url = comment.getAdapter$app().getListData().get(0);

        comment.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        JsonObject saved = Orders.last("comments");
        // The stored comment carries the goods code G1001 from the copied order, not the order
        // number.
        assertEquals("G1001", saved.get("goodsCodeSale").getAsString());
        assertEquals("奶粉很好，宝宝爱喝", saved.get("content").getAsString());
        assertEquals(url, saved.getAsJsonArray("pics").get(0).getAsString());
    }
}
