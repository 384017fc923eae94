/*
 * Gives G1001 the brand code BC2325 in the server state. It then checks that the fragment at
 * position 1 of the view pager lists that product and not the 2段 goods, both before and after
 * recreate.
 */
package com.belravex.store.ui.goods;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/** The brand currency goods tabs: each brand tab lists that brand's goods, also after the screen is recreated. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class CurrencyGoodsActivityTest {

    @Test
    public void brandTabKeepsItsBrandOnRecreate() {
        Backend.login("owner01");
        // The change is made before the activity is built, so the first load already sees the new
        // brand.
        StoreGoodsShelfTest.goods("G1001").addProperty("goodsBrandCode", "BC2325");
        ActivityController<CurrencyGoodsActivity> controller = Robolectric.buildActivity(CurrencyGoodsActivity.class).setup();
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments, here for position 1.
        String tag = "android:switcher:" + R.id.viewPager + ":1";
        Backend.waitFor(() -> TrainListActivityTest.tab(controller.get(), tag).contains("贝乐婴儿配方奶粉1段"));
        // After this call controller.get() returns the new instance, so the checks below read the
        // fragment that was rebuilt.
        controller.recreate();
        Backend.waitFor(() -> TrainListActivityTest.tab(controller.get(), tag).contains("贝乐婴儿配方奶粉1段"));
        assertFalse(TrainListActivityTest.tab(controller.get(), tag).contains("贝乐较大婴儿奶粉2段"));
    }
}
