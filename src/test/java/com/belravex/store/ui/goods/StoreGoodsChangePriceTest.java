/*
 * Opens ChangePriceActivity for G1001 with the 123123 extra set to MINA_SHOP, enters a price
 * increment of 20 through an input dialog, and saves it from the title bar. It then checks what
 * the activity hands back, RESULT_OK and a data extra naming the goods. It also checks what the
 * server stored, markup 20 and changePriceType SINGLE.
 */
package com.belravex.store.ui.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A per-spec price increment, previewed and saved, returned as ChangeEntity JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreGoodsChangePriceTest {

    @Test
    public void previewsAndSavesIncrement() {
        Backend.login("owner01");
        ChangePriceActivity activity = Robolectric.buildActivity(ChangePriceActivity.class, new Intent()
                .putExtra("EXTRA-ID", "G1001").putExtra("123123", "MINA_SHOP")).setup().get();
        // tv_single turning selected is the sign that the goods' price data has loaded; the name
        // is checked only after that.
        Backend.waitFor(() -> activity.findViewById(R.id.tv_single).isSelected());
        assertEquals("贝乐婴儿配方奶粉1段 800g", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.tv_input).performClick();
        Dialog input = Backend.dialog();
        ((EditText) input.findViewById(R.id.edit_message)).setText("20");
        input.findViewById(R.id.tv_confirm).performClick();
        // The dialog value is copied into tv_input; waiting for 20 there makes sure it is applied
        // before saving.
        Backend.waitFor(() -> "20".equals(((TextView) activity.findViewById(R.id.tv_input)).getText().toString()));

        activity.findViewById(R.id.tv_titleBar_right).performClick();
        // Saving finishes the activity; the toast and result are read only once isFinishing is
        // true.
        Backend.waitFor(activity::isFinishing);
        assertEquals("改价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A substring check on the data extra is enough to tie the returned ChangeEntity JSON to
        // G1001.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("data").contains("G1001"));
        JsonObject goods = StoreGoodsShelfTest.goods("G1001");
        // The 0.001 delta lets the stored markup match 20 as a double.
        assertEquals(20, goods.get("markup").getAsDouble(), 0.001);
        assertEquals("SINGLE", goods.get("changePriceType").getAsString());
    }
}
