/*
 * Runs the favorites screen as owner01. It waits for named rows, then checks that the first row
 * opens the goods detail with the goodsCodeSale of the first entry in the server's collects array.
 * Next it enters edit mode, tries delete with nothing selected, then selects all and deletes. The
 * test ends with the server's collects array empty.
 */
package com.belravex.store.ui.more;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity;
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

/** Favorites list opens the goods; edit mode, select all and delete empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class CollectActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void openThenSelectAllAndDelete() {
        CollectActivity collect = Robolectric.setupActivity(CollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recyclerView);
        // The wait holds until the first child has a tv_name view, that is, until item rows are
        // bound rather than an empty list.
        Backend.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_name) != null);
        // Snapshots the texts, so the later wait can tell that the list changed after the delete.
        String shown = Backend.texts(list);

        list.getChildAt(0).performClick();
        Intent next = shadowOf(collect).getNextStartedActivity();
        assertEquals(GoodsDetailForPlatformActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.server().state().getAsJsonArray("collects").get(0).getAsJsonObject().get("goodsCodeSale").getAsString(),
                next.getStringExtra("EXTRA-ID"));

        collect.findViewById(R.id.tv_titleBar_right).performClick();
        assertTrue(Backend.texts(collect).contains("完成"));
        collect.findViewById(R.id.tv_cancel).performClick();
        // With nothing selected, the tv_cancel button, which deletes below, is refused with a
        // toast.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        // tv_check selects every item, so the following delete removes them all.
        collect.findViewById(R.id.tv_check).performClick();
        collect.findViewById(R.id.tv_cancel).performClick();
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Backend.waitFor(() -> !Backend.texts(list).equals(shown));
        assertEquals(0, Backend.server().state().getAsJsonArray("collects").size());
    }
}
