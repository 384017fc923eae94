/*
 * Exercises the address list and the add-address screen as owner01. From the list's title-bar
 * button it opens AddressAppendActivity and fills in name and phone. It picks province, city and
 * district through one AlertDialog whose list is refilled at each level. It then tries a too-short
 * detail line before saving a longer one. Finally it checks the saved record in the server's
 * addresses array, hands RESULT_OK back to the list and waits for the new address to be listed.
 */
package com.belravex.store.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a shipping address (area picked level by level) and see it in the list; short addresses are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class AddressActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /** Waits until the area list shows count rows including name, then taps that row. */
    private static void pick(AlertDialog areas, String name, int count) {
        ListView list = areas.getListView();
        // Parsed as (count matches and first row is name) or (count matches and last row is name),
        // so name must sit at one end of the list. The count is what tells one level from the
        // next: "北京市" with 2 rows is the province list, and "北京市" with 1 row is the city list.
        Backend.waitFor(() -> list.getAdapter().getCount() == count
                && name.equals(((TextView) list.getAdapter().getView(0, null, list)).getText().toString())
                || list.getAdapter().getCount() == count && name.equals(((TextView) list.getAdapter().getView(count - 1, null, list)).getText().toString()));
        // If no row matches, nothing is tapped and the method just returns, so the next pick's
        // wait is what fails.
        for (int i = 0; i < count; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (name.equals(row.getText().toString())) {
                row.performClick();
                return;
            }
        }
    }

    @Test
    public void addAddressAndSeeItListed() {
        AddressActivity addresses = Robolectric.setupActivity(AddressActivity.class);
        Backend.waitFor(() -> Backend.texts(addresses).contains("世纪大道100号仓库"));
        addresses.findViewById(R.id.tv_titleBar_right).performClick();
        Intent next = shadowOf(addresses).getNextStartedActivity();
        assertEquals(AddressAppendActivity.class.getName(), next.getComponent().getClassName());

        AddressAppendActivity append = Robolectric.buildActivity(AddressAppendActivity.class, next).setup().get();
        ((EditText) append.findViewById(R.id.edit_name)).setText("李收货");
        ((EditText) append.findViewById(R.id.edit_phone)).setText("13900000009");
        append.findViewById(R.id.tv_address).performClick();
        Backend.waitFor(() -> Backend.dialog() instanceof AlertDialog && Backend.dialog().isShowing());
        AlertDialog areas = (AlertDialog) Backend.dialog();
        // The same name is picked twice and told apart only by the row count, 2 and then 1,
        // followed by the district from 2 rows.
        pick(areas, "北京市", 2);
        pick(areas, "北京市", 1);
        pick(areas, "海淀区", 2);
        // The field joins the three picked names with single spaces.
        assertEquals("北京市 北京市 海淀区", ((TextView) append.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) append.findViewById(R.id.edit_address)).setText("中关村1号");
        append.findViewById(R.id.tv_titleBar_right).performClick();
        // "中关村1号" has 5 characters, not more than 6, so saving is refused with a toast; the
        // 11-character line below passes.
        assertEquals("详情地址必须超过6个字符", ShadowToast.getTextOfLatestToast());

        ((EditText) append.findViewById(R.id.edit_address)).setText("中关村大街1号院3号楼");
        append.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(append::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(append).getResultCode());
        JsonObject saved = null;
        for (com.google.gson.JsonElement x : Backend.server().state().getAsJsonArray("addresses")) {
            if (x.getAsJsonObject().get("address").getAsString().equals("中关村大街1号院3号楼")) saved = x.getAsJsonObject();
        }
        // The district is stored as a code rather than the shown name, and the phone is stored as
        // typed.
        assertEquals("110108", saved.get("district").getAsString());
        assertEquals("13900000009", saved.get("phone").getAsString());

        // The list learns of the save only when this result is handed to it, which makes it
        // reload.
        shadowOf(addresses).receiveResult(next, Activity.RESULT_OK, null);
        Backend.waitFor(() -> Backend.texts(addresses).contains("北京市 北京市 海淀区 中关村大街1号院3号楼"));
        // The list row shows the name and phone separated by three spaces.
        assertTrue(Backend.texts(addresses).contains("李收货   13900000009"));
    }
}
