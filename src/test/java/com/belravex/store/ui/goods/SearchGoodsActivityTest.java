/*
 * Walks the search flow from the keyword page to the results page. An empty search is refused, a
 * keyword starts GoodsSearchResultActivity and lands in the saved history, and the results page
 * searches again and toggles sales order. inOrder judges row order by the positions of short
 * substrings in the joined page text.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching goods by keyword keeps the keyword in the history and shows the matching goods. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class SearchGoodsActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void searchKeyword() {
        ActivityController<SearchGoodsActivity> controller = Robolectric.buildActivity(SearchGoodsActivity.class).setup();
        SearchGoodsActivity search = controller.get();
        search.findViewById(R.id.tv_search).performClick();
        // Nothing has been typed yet, so the search is refused with a toast before any activity
        // starts.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.edit_query)).setText("鱼油");
        search.findViewById(R.id.tv_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsSearchResultActivity.class.getName(), next.getComponent().getClassName());
        // The history is read only after pause and stop, the lifecycle point by which the activity
        // is expected to have stored the keyword under history0.
        controller.pause().stop();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(search).getStringSet("history0", null).contains("鱼油"));

        GoodsSearchResultActivity result = Robolectric.buildActivity(GoodsSearchResultActivity.class, next).setup().get();
        Shopper.waitText(result, "小熊儿童鱼油");
        // The 鱼油 results must not include any formula goods.
        assertFalse(Backend.texts(result).contains("奶粉"));

        EditText box = result.findViewById(R.id.edit_search);
        box.setText("小熊");
        result.findViewById(R.id.tv_search).performClick();
        // The new keyword 小熊 should list three goods in the default order 软糖, 鱼油, 藻油.
        Backend.waitFor(() -> inOrder(Backend.texts(result), "软糖", "鱼油", "藻油"));
        assertFalse(box.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The first sales tap orders them 鱼油, 藻油, 软糖; the second tap must give the exact reverse,
        // so the button toggles direction.
        result.findViewById(R.id.tv_sales).performClick();
        Backend.waitFor(() -> inOrder(Backend.texts(result), "鱼油", "藻油", "软糖"));
        result.findViewById(R.id.tv_sales).performClick();
        Backend.waitFor(() -> inOrder(Backend.texts(result), "软糖", "藻油", "鱼油"));
    }

    /**
     * True only when first occurs and each later substring starts further on; a missing second or
     * third gives -1 and fails the comparison. Example: in "软糖 鱼油 藻油" with first 鱼油, second 藻油 and
     * third 软糖, indexOf gives 3, 6 and 0, and 6 < 0 is false.
     */
    private static boolean inOrder(String texts, String first, String second, String third) {
        return texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second) && texts.indexOf(second) < texts.indexOf(third);
    }
}
