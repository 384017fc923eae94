/*
 * Runs one flow across RealNameAuthActivity and AppendNameAuthActivity. The add screen is built
 * from the Intent the list started, checked empty, filled with a name, an ID number and two
 * photos, then saved. Its result code is passed back to the list by hand, which then shows the new
 * record. The test then makes the record the default, deletes it through a confirm dialog, and
 * checks the idCards collection on the server after each step.
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name records: adding one with both ID photos, making it the default, deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class RealNameAuthActivityTest {

    @Test
    public void addSetDefaultAndDelete() {
        Backend.login("owner01");
        RealNameAuthActivity list = Robolectric.setupActivity(RealNameAuthActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waiting for the seeded 王店长 row confirms the first load finished before the test goes on.
        Backend.waitFor(() -> Orders.row(rows, "王店长") != null);

        list.findViewById(R.id.tv_titleBar_right).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AppendNameAuthActivity add = Robolectric.buildActivity(AppendNameAuthActivity.class, addIntent).setup().get();
        add.findViewById(R.id.tv_titleBar_right).performClick();
        // Saving an empty form stops at the first missing field, the name.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) add.findViewById(R.id.edit_identity)).setText("11010119900307123X");
        add.findViewById(R.id.iv_identityFront).performClick();
        add.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        // Each photo goes through the picker callback; getImgFront and getImgBack become non-null
        // only after the matching upload, so the second picture is not picked until the first is
        // in.
        Backend.waitFor(() -> add.getImgFront() != null);
        add.findViewById(R.id.iv_identityBack).performClick();
        add.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        Backend.waitFor(() -> add.getImgBack() != null);
        add.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not pass results between activities it builds separately, so the add
        // screen's result code is delivered to the list by hand to make it show the new record.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        Backend.waitFor(() -> Orders.row(rows, "李四") != null);
        View row = Orders.row(rows, "李四");
        assertTrue(Backend.texts(row).contains("已上传身份证照"));
        // card is the live server object, so the wait below sees isDefault change on it.
        JsonObject card = Orders.find("idCards", "name", "李四");

        row.findViewById(R.id.tv_default).performClick();
        // Making the new record default must also clear the old one: record 1 goes from "1" to
        // "0".
        Backend.waitFor(() -> "1".equals(card.get("isDefault").getAsString()) && Orders.row(rows, "李四").findViewById(R.id.tv_default).isSelected());
        assertEquals("0", Orders.find("idCards", "id", "1").get("isDefault").getAsString());

        Orders.row(rows, "李四").findViewById(R.id.tv_delete).performClick();
        Dialog confirm = Backend.dialog();
        // The dialog's text is read from its decor view to check that it asks about deletion.
        assertTrue(Backend.texts(confirm.getWindow().getDecorView()).contains("是否删除此实名认证人信息"));
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Deleting removes both the list row and the idCards record.
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && Orders.row(rows, "李四") == null);
        assertNull(Orders.find("idCards", "name", "李四"));
        // Puts the default back on record 1, undoing the switch made above in the server state.
        Orders.find("idCards", "id", "1").addProperty("isDefault", "1");
    }
}
