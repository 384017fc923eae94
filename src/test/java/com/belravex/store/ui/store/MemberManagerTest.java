/*
 * Robolectric test of member management: the overview's counts, a name search in the member list,
 * and editing one member's remark. The counts are checked against the server's "members" array,
 * and the search is triggered through the IME search action. The tapped row's "EXTRA-ID" extra
 * opens MemberInfoActivity, and the remark edited there is checked both on screen and in the
 * server record.
 */
package com.belravex.store.ui.store;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member overview, the list searched by name, and a member's remark edited. */
@RunWith(RobolectricTestRunner.class)
public class MemberManagerTest {

    @Test
    public void searchesMemberAndEditsRemark() {
        Backend.login("owner01");
        JsonArray members = Backend.server().state().getAsJsonArray("members");
        MemberManagerActivity manager = Robolectric.setupActivity(MemberManagerActivity.class);
        TextView all = manager.findViewById(R.id.tv_all);
        TextView append = manager.findViewById(R.id.tv_append);
        // tv_all must equal the number of members in server state. The wait also needs tv_append
        // to be non-empty, so both labels are loaded before the check that tv_append holds "1".
        Backend.waitFor(() -> String.valueOf(members.size()).equals(all.getText().toString()) && append.getText().length() > 0);
        assertEquals("1", append.getText().toString());

        manager.findViewById(R.id.tv_goAll).performClick();
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> Backend.texts(list).contains("宝妈小林"));
        EditText search = list.findViewById(R.id.edit_search);
        search.setText("阿强");
        // The search runs on the editor action rather than on text changes, so setText alone would
        // not filter the list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitFor(() -> !Backend.texts(list).contains("宝妈小林"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(Backend.texts(rows).contains("奶爸阿强"));
        // After the search the first row is expected to be the only match, so its click should
        // open member M2.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("M2", next.getStringExtra("EXTRA-ID"));

        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, next).setup().get();
        TextView name = info.findViewById(R.id.tv_name);
        Backend.waitFor(() -> "昵称：奶爸阿强".equals(name.getText().toString()));
        info.findViewById(R.id.tv_note).performClick();
        Dialog input = Backend.dialog();
        ((EditText) input.findViewById(R.id.edit_message)).setText("爱买奶粉");
        input.findViewById(R.id.tv_confirm).performClick();
        TextView note = info.findViewById(R.id.tv_note);
        Backend.waitFor(() -> "爱买奶粉".equals(note.getText().toString()));
        // Reads the second member record, which the test takes to be M2, to check that the remark
        // was stored on the server.
        JsonElement m2 = members.get(1);
        assertEquals("爱买奶粉", m2.getAsJsonObject().get("storeRemark").getAsString());
    }
}
