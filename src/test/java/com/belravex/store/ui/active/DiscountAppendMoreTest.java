/*
 * Drives discount creation from start to finish. The title-bar action on DiscountManagerActivity
 * must start DiscountAppendActivity, whose form is filled in. Goods are then picked through
 * GoodsSelectActivity and handed back as an activity result, and finally a date range is set and
 * the form submitted. The run ends by reading the backend's "discounts" array to check that the
 * form values reached the server as a goods-scoped record. Each step builds the next activity from
 * the intent the previous one started, so the order of clicks matters.
 */
package com.belravex.store.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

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
import static com.belravex.store.ui.more.MoreUi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a discount for chosen goods with a date range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class DiscountAppendMoreTest {

    @Before
    public void setUp() {
        // Every screen below is built after this login, so each one loads its data as this owner.
        Backend.login("owner01");
    }

    @Test
    public void addDiscountForOneGoods() {
        DiscountManagerActivity manager = Robolectric.setupActivity(DiscountManagerActivity.class);
        manager.findViewById(R.id.tv_titleBar_right).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(DiscountAppendActivity.class.getName(), next.getComponent().getClassName());

        DiscountAppendActivity append = Robolectric.buildActivity(DiscountAppendActivity.class, next).setup().get();
        ((EditText) append.findViewById(R.id.edit_name)).setText("奶粉满300减20");
        ((EditText) append.findViewById(R.id.edit_full)).setText("300");
        ((EditText) append.findViewById(R.id.edit_discount)).setText("20");
        // Name, threshold and reduction are entered before tv_next. rb_goods then scopes the
        // discount to chosen goods, which the saved suitableType of GOODS confirms below.
        append.findViewById(R.id.tv_next).performClick();
        ((RadioButton) append.findViewById(R.id.rb_goods)).performClick();
        append.findViewById(R.id.tv_submit).performClick();
        // Submitting before any date is picked must be refused with this toast, which leaves the
        // activity open for the later steps.
        assertEquals("请选择活动开始时间", ShadowToast.getTextOfLatestToast());

        append.findViewById(R.id.tv_append).performClick();
        Intent select = shadowOf(append).getNextStartedActivity();
        assertEquals(GoodsSelectActivity.class.getName(), select.getComponent().getClassName());
        GoodsSelectActivity goods = Robolectric.buildActivity(GoodsSelectActivity.class, select).setup().get();
        Backend.waitFor(() -> row(goods.getWindow().getDecorView(), "贝乐婴儿配方奶粉1段") != null);
        row(goods.getWindow().getDecorView(), "贝乐婴儿配方奶粉1段").findViewById(R.id.iv_check).performClick();
        goods.findViewById(R.id.tv_confirm).performClick();
        assertTrue(goods.isFinishing());
        // Robolectric does not pass results between activities by itself, so the result intent
        // that GoodsSelectActivity set is fed back to the append screen by hand. It is keyed by
        // the same intent that started the selection.
        shadowOf(append).receiveResult(select, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        RecyclerView chosen = append.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> Backend.texts(chosen).contains("贝乐婴儿配方奶粉1段"));

        Calendar day = Calendar.getInstance();
        pickDate(append.findViewById(R.id.tv_startDate), day);
        // The end date comes from the same Calendar moved forward by 10 days, so a start on the
        // 5th gives an end on the 15th.
        day.add(Calendar.DAY_OF_MONTH, 10);
        pickDate(append.findViewById(R.id.tv_endDate), day);
        append.findViewById(R.id.tv_submit).performClick();
        // Success shows as the screen finishing, together with the toast and a RESULT_OK for the
        // manager to act on.
        Backend.waitFor(append::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(append).getResultCode());

        JsonObject saved = null;
        // Scans every stored discount and keeps the last one whose activityName matches the
        // entered name. With no match, saved stays null and the asserts below end in a
        // NullPointerException.
        for (com.google.gson.JsonElement x : Backend.server().state().getAsJsonArray("discounts")) {
            if (x.getAsJsonObject().get("activityName").getAsString().equals("奶粉满300减20")) saved = x.getAsJsonObject();
        }
        assertEquals("GOODS", saved.get("suitableType").getAsString());
        // suits is compared as serialized JSON, so it must be exactly a one-element array holding
        // G1001.
        assertEquals("[\"G1001\"]", saved.get("suits").toString());
        assertEquals(20.0, saved.get("reduce").getAsDouble(), 0);
        assertEquals(300.0, saved.get("threshold").getAsDouble(), 0);
    }
}
