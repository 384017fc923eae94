/*
 * Robolectric test of staff management: the owner adds a staff member through the title-bar dialog
 * and then disables that account from the list. It checks the empty-name toast and the stored
 * password and royalty rate in the server's "accounts" array. It then searches the list for the
 * new name and toggles the row's switch through a confirm dialog. The test passes once the
 * record's status is "0" and the row reads 已停用.
 */
package com.belravex.store.ui.store;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner adds a staff member, then disables the new account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StaffManagerTest {

    @Test
    public void addsStaffAndDisablesIt() {
        Backend.login("owner01");
        StaffManagerActivity activity = Robolectric.setupActivity(StaffManagerActivity.class);
        Backend.waitFor(() -> Backend.texts(activity).contains("店员李"));

        activity.findViewById(R.id.tv_titleBar_right).performClick();
        Dialog dialog = Backend.dialog();
        // Submitting before any field is filled must be refused with the name prompt.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("新店员周");
        ((EditText) dialog.findViewById(R.id.edit_percent)).setText("8");
        ((EditText) dialog.findViewById(R.id.edit_pwd)).setText("654321");
        dialog.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject added = null;
        // Matches against the whole serialized record, so the name may sit in any field; when
        // several records match, the last one is kept.
        for (JsonElement e : Backend.server().state().getAsJsonArray("accounts"))
            if (e.toString().contains("新店员周")) added = e.getAsJsonObject();
        assertEquals("654321", added.get("password").getAsString());
        assertEquals("8", added.get("royaltyRate").getAsString());

        // The save may start a reload of the list, so the test waits until the list's LoadData is
        // idle before the search starts another load.
        Backend.waitFor(() -> !activity.getLoadData()._isLoading());
        ((EditText) activity.findViewById(R.id.edit_query)).setText("新店员周");
        activity.findViewById(R.id.tv_search).performClick();
        Backend.waitFor(() -> !Backend.texts(activity).contains("店员李"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(Backend.texts(list).contains("新店员周"));
        assertTrue(Backend.texts(list).contains("已启用"));
        // After the search the new account is expected to be the only row, so the first child's
        // switch belongs to it.
        list.getChildAt(0).findViewById(R.id.layout_switch).performClick();
        Backend.dialog().findViewById(R.id.tv_confirm).performClick();
        // Copied because added is reassigned above and the lambda below needs an effectively final
        // variable.
        JsonObject staff = added;
        Backend.waitFor(() -> "0".equals(staff.get("status").getAsString()) && Backend.texts(list).contains("已停用"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
