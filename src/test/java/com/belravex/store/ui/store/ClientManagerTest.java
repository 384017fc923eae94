/*
 * Opens ClientManagerActivity after login, waits until the member list and the total are both
 * filled in, and compares the total with the size of the server's members array. It then searches
 * by phone number through the IME search action and expects the list to narrow to the matching
 * member.
 */
package com.belravex.store.ui.store;

import android.widget.EditText;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer count and list, searched by phone. */
@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {

    @Test
    public void countsAndSearchesCustomers() {
        Backend.login("owner01");
        // The expected total is read from the server before the screen loads, so it follows the
        // seed data.
        int count = Backend.server().state().getAsJsonArray("members").size();
        ClientManagerActivity activity = Robolectric.setupActivity(ClientManagerActivity.class);
        TextView total = activity.findViewById(R.id.tv_count);
        Backend.waitFor(() -> Backend.texts(activity).contains("宝妈小林") && total.getText().length() > 0);
        assertEquals(String.valueOf(count), total.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_append)).getText().toString());

        EditText query = activity.findViewById(R.id.edit_query);
        query.setText("13700000003");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Waiting for 宝妈小林 to vanish shows that the search result replaced the full list; 新朋友 is
        // the member with this number.
        Backend.waitFor(() -> !Backend.texts(activity).contains("宝妈小林"));
        assertTrue(Backend.texts(activity).contains("新朋友"));
    }
}
