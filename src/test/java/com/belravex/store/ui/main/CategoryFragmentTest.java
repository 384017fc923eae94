/*
 * Drives the main screen as a logged-in owner through the category tab. It waits for the
 * sub-category list to load and taps a sub-category. It checks the intent that opens
 * CategoryActivity, then builds that activity from the same intent and checks which goods it
 * lists.
 */
package com.belravex.store.ui.main;

import android.app.Activity;
import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.CategoryActivity;
import com.belravex.store.ui.goods.Shopper;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The category tab lists sub-categories; a sub-category opens its goods grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class CategoryFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the owner01 login.
        Backend.login("owner01");
    }

    @Test
    public void browseSubCategory() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_category).performClick();
        Shopper.waitText(main, "婴儿奶粉");
        Shopper.click(main.getWindow().getDecorView(), "1段");

        // getNextStartedActivity takes the intent the tap recorded, and its "ASDA" and "EXTRA-ID"
        // extras are what the goods list below is built from.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("ASDA"));
        assertEquals("111", next.getStringExtra("EXTRA-ID"));

        // The activity is built from the captured intent rather than a fresh one, so it loads the
        // goods of the tapped sub-category. The 900g item must be missing from that list.
        Activity list = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        Shopper.waitText(list, "贝乐婴儿配方奶粉1段");
        assertFalse(Backend.texts(list).contains("2段 900g"));
    }
}
