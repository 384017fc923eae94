/*
 * Fills in the coupon creation form as the store owner and checks what the backend stores. The
 * test opens the form from the manager's title bar and types the name, count, amount and
 * threshold. It picks an end date one week after the start date and sets a per-person limit of 2.
 * It then moves to the next step and chooses all goods before submitting. It waits for the form to
 * finish with RESULT_OK, then finds the saved coupon by name in the server's coupons array and
 * checks its stored fields.
 */
package com.belravex.store.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.belravex.store.ui.more.MoreUi.pickDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Add an online coupon for all goods with a per-person limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class CouponAppendMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Sets the text directly, without simulated key input.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addOnlineCoupon() {
        CouponManagerActivity manager = Robolectric.setupActivity(CouponManagerActivity.class);
        manager.findViewById(R.id.tv_titleBar_right).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(CouponAppendActivity.class.getName(), next.getComponent().getClassName());

        CouponAppendActivity append = Robolectric.buildActivity(CouponAppendActivity.class, next).setup().get();
        type(append, R.id.edit_name, "新客满100减8");
        ((RadioButton) append.findViewById(R.id.rb_online)).performClick();
        type(append, R.id.edit_count, "50");
        type(append, R.id.edit_price, "8");
        type(append, R.id.edit_full, "100");
        Calendar day = Calendar.getInstance();
        pickDate(append.findViewById(R.id.tv_startDate), day);
        // The same Calendar is moved forward seven days for the end date, so the range spans one
        // week from the picked start.
        day.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(append.findViewById(R.id.tv_endDate), day);
        append.findViewById(R.id.tv_check_2).performClick();
        type(append, R.id.edit_max, "2");
        append.findViewById(R.id.tv_next).performClick();
        ((RadioButton) append.findViewById(R.id.rb_all)).performClick();
        append.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(append::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(append).getResultCode());

        // If several coupons share this name the last one wins; if none does, saved stays null and
        // the next line throws.
        JsonObject saved = null;
        for (com.google.gson.JsonElement x : Backend.server().state().getAsJsonArray("coupons")) {
            if (x.getAsJsonObject().get("bonusName").getAsString().equals("新客满100减8")) saved = x.getAsJsonObject();
        }
        assertEquals("ONLINE", saved.get("provideType").getAsString());
        // Compared as strings because getAsString also reads a JSON number, so either storage form
        // passes.
        assertEquals("2", saved.get("receiveLimit").getAsString());
        assertEquals("ALL_MINA_GOODS", saved.get("suitScopeType").getAsString());
        assertEquals("50", saved.get("bonusNumber").getAsString());
    }
}
