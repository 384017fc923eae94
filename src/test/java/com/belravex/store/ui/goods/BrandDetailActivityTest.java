/*
 * Builds BrandDetailActivity for brand B01 and waits for its goods, brand name and material text
 * to appear. It then checks that the more-materials button starts MaterialListActivity with KEY
 * set to goodsBrandCode and the brand id as the value.
 */
package com.belravex.store.ui.goods;

import com.belravex.store.Backend;
import android.content.Intent;

import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A brand page shows its name, material and goods; "more materials" opens the brand's material list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class BrandDetailActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void viewBrand() {
        // The brand id travels in EXTRA-ID, alongside "123123" set to BRAND.
        Intent intent = new Intent().putExtra("123123", "BRAND").putExtra("EXTRA-ID", "B01");
        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class, intent).setup().get();
        Shopper.waitText(brand, "贝乐婴儿配方奶粉1段");
        Shopper.waitText(brand, "Belle");
        Shopper.waitText(brand, "1段奶粉种草文案");

        brand.findViewById(R.id.tv_moreMaterial).performClick();
        Intent next = shadowOf(brand).getNextStartedActivity();
        assertEquals(MaterialListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("goodsBrandCode", next.getStringExtra("KEY"));
        // The brand id from the incoming intent must be passed on unchanged.
        assertEquals("B01", next.getStringExtra("value"));
    }
}
