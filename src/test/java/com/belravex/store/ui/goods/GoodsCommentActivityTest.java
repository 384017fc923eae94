/*
 * Starts from GoodsDetailForPlatformActivity for G1001 and follows iv_moreComment to
 * GoodsCommentActivity with the same EXTRA-ID. It waits for both comment texts and the photo count
 * to appear. It then checks that tapping a comment image starts PhotoViewActivity with the picture
 * in its "data" extra.
 */
package com.belravex.store.ui.goods;

import com.belravex.store.Backend;
import android.content.Intent;

import com.belravex.store.R;
import com.belravex.store.ui.common.PhotoViewActivity;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "more comments" on a goods detail lists its comments; a comment photo opens the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class GoodsCommentActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void readComments() {
        GoodsDetailForPlatformActivity detail = Robolectric.buildActivity(GoodsDetailForPlatformActivity.class,
                new Intent().putExtra("EXTRA-ID", "G1001")).setup().get();
        Shopper.waitText(detail, "物流很快");
        detail.findViewById(R.id.iv_moreComment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The goods code must be passed on unchanged to the comment list.
        assertEquals("G1001", next.getStringExtra("EXTRA-ID"));

        GoodsCommentActivity comments = Robolectric.buildActivity(GoodsCommentActivity.class, next).setup().get();
        Shopper.waitText(comments, "宝宝很爱喝，不上火。");
        Shopper.waitText(comments, "物流很快。");
        Shopper.waitText(comments, "1张");
        // The first iv_image found in the view tree is the one tapped.
        comments.findViewById(R.id.iv_image).performClick();
        Intent photo = shadowOf(comments).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // String.valueOf accepts whatever type "data" holds, and only the file name cm1.png is
        // matched.
        assertTrue(String.valueOf(photo.getExtras().get("data")).contains("cm1.png"));
    }
}
