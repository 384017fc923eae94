/*
 * Covers the training list. Tapping an article title starts WebArticleByIdActivity with the id in
 * the data extra, the server counts the view, and the WeChat share is tried. A second test checks
 * that page 1 keeps its category across recreation. tab() returns the texts of the ViewPager page
 * fragment found by tag, and MaterialTabActivityTest uses it too.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.common.WebArticleByIdActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** The training zone lists articles; one opens by id and its share reports that WeChat is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class TrainListActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void readAndShare() {
        TrainListActivity train = Robolectric.buildActivity(TrainListActivity.class).setup().get();
        Shopper.waitText(train, "销售技巧");
        Shopper.waitText(train, "保税商品常见问题");
        // Shopper.click climbs from the title text to a clickable parent, so the row's own handler
        // runs.
        Shopper.click(train.getWindow().getDecorView(), "保税商品常见问题");
        Intent next = shadowOf(train).getNextStartedActivity();
        assertEquals(WebArticleByIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T3", next.getStringExtra("data"));

        WebArticleByIdActivity article = Robolectric.buildActivity(WebArticleByIdActivity.class, next).setup().get();
        // Loading article T3 is expected to raise the viewNum of trains entry 2 to 31.
        Backend.waitFor(() -> "31".equals(Backend.server().state().getAsJsonArray("trains").get(2).getAsJsonObject().get("viewNum").getAsString()));
        // Share does nothing until the article has loaded, so tap until its sheet opens.
        Backend.waitFor(() -> {
            // Each poll taps again, and the condition looks for tv_shareWx in the latest dialog to
            // tell the share sheet from other dialogs.
            article.findViewById(R.id.tv_titleBar_right).performClick();
            return Backend.dialog() != null && Backend.dialog().findViewById(R.id.tv_shareWx) != null;
        });
        Backend.dialog().findViewById(R.id.tv_shareWx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryTabKeepsItsCategoryOnRecreate() {
        ActivityController<TrainListActivity> controller = Robolectric.buildActivity(TrainListActivity.class).setup();
        // Tag of page 1 in the android:switcher:<id>:<position> form used by the pager adapter.
        String tag = "android:switcher:" + R.id.viewPager + ":1";
        Backend.waitFor(() -> tab(controller.get(), tag).contains("婴儿奶粉段位怎么选"));
        controller.recreate();
        Backend.waitFor(() -> tab(controller.get(), tag).contains("婴儿奶粉段位怎么选"));
        // After recreate, page 1 must not show the other category's article, so it kept its own
        // category.
        assertFalse(tab(controller.get(), tag).contains("如何向宝妈推荐维生素"));
    }

    static String tab(androidx.fragment.app.FragmentActivity activity, String tag) {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment or view gives "", so a contains check in a wait keeps polling instead
        // of throwing.
        return f == null || f.getView() == null ? "" : Backend.texts(f.getView());
    }
}
