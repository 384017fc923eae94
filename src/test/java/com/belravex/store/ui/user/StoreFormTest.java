/*
 * Fills RegisterStoreActivity and UpdateStoreActivity through their views under Robolectric and
 * checks the JsonObject that Accounts.record returns for the phone used. Registration starts from
 * a VerifyCodeEntity passed as the "data" extra, then walks the area dialog, two choice dialogs,
 * the phone-binding dialog with an SMS code read back from the server, the bank type dialog and
 * three photo slots, and submits from the title bar. Dialogs are reached through Backend.dialog(),
 * and asynchronous steps are followed by Backend.waitFor before the next click. The edit test
 * plants an unverified shop in an account, loads it, renames it and checks that same object
 * afterwards.
 */
package com.belravex.store.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.entity.other.AreaBean;
import com.belravex.store.entity.user.VerifyCodeEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store registration, and editing the registration data of a store not yet verified. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreFormTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tapFirst(ListView list) {
        // Clicking the view returned by getView reaches only a click listener set on the row
        // itself, not the ListView's item listener, so every list tapped here needs rows that
        // handle their own clicks.
        list.getAdapter().getView(0, null, list).performClick();
    }

    /** Opens a DataDirTextView's choices (KeyToValue) and picks the first. */
    private static void pick(Activity a, int id) {
        a.findViewById(id).performClick();
        Backend.waitFor(() -> Backend.dialog().isShowing() && Backend.dialog().findViewById(R.id.listView) != null);
        tapFirst(Backend.dialog().findViewById(R.id.listView));
    }

    @Test
    public void registersStore() throws Exception {
        Backend.server();
        VerifyCodeEntity salesman = new VerifyCodeEntity("INV001", "C01", "1", "销售张", "13900000000");
        RegisterStoreActivity a = Robolectric.buildActivity(RegisterStoreActivity.class, new Intent().putExtra("data", salesman)).setup().get();
        type(a, R.id.edit_storeName, "新新母婴店");
        type(a, R.id.edit_corporateName, "刘法人");
        type(a, R.id.edit_corporateIdentityCard, "110101199202021234");
        type(a, R.id.edit_businessName, "新新母婴用品店");
        type(a, R.id.edit_code, "91110000MA0000001X");
        type(a, R.id.edit_address, "建国路1号");
        type(a, R.id.edit_name, "刘店长");

        a.findViewById(R.id.tv_area).performClick();
        Backend.waitFor(() -> Backend.dialog() instanceof AlertDialog && Backend.dialog().isShowing());
        ListView areas = ((AlertDialog) Backend.dialog()).getListView();
        // Each tap on the first area reloads the same list with the next level; the loop waits
        // until item 0 reports level "3", then "4", and the third tap picks from that last level,
        // which gives the three names in tv_area.
        for (String level : new String[]{"3", "4"}) {
            tapFirst(areas);
            Backend.waitFor(() -> level.equals(((AreaBean) areas.getAdapter().getItem(0)).getLevel()));
        }
        tapFirst(areas);
        assertEquals("北京市 北京市 朝阳区", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
        pick(a, R.id.tv_storeType);
        pick(a, R.id.tv_attr);

        a.findViewById(R.id.tv_bindPhone).performClick();
        Dialog bind = Backend.dialog();
        ((EditText) bind.findViewById(R.id.edit_phone)).setText("13900000061");
        bind.findViewById(R.id.tv_code).performClick();
        // The code is typed only after the server has recorded one for this phone, since
        // lastSmsCode could still be null before that.
        Backend.waitFor(() -> Backend.server().lastSmsCode("13900000061") != null);
        ((EditText) bind.findViewById(R.id.edit_code)).setText(Backend.server().lastSmsCode("13900000061"));
        bind.findViewById(R.id.tv_submit).performClick();

        a.findViewById(R.id.tv_bankType).performClick();
        Backend.dialog().findViewById(R.id.tv_public).performClick();
        type(a, R.id.edit_accountName, "新新母婴用品店");
        type(a, R.id.edit_bankName, "招商银行");
        type(a, R.id.edit_depositBank, "朝阳支行");
        type(a, R.id.edit_bankCardNumber, "6225880000000061");

        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Each pair is the image view to click and the text view whose label must turn to the
        // delete text once the photo is accepted.
        int[][] slots = {{R.id.iv_business, R.id.tv_business}, {R.id.iv_identityFront, R.id.tv_identityFront}, {R.id.iv_identityBack, R.id.tv_identityBack}};
        for (int[] slot : slots) {
            a.findViewById(slot[0]).performClick();
            // The file path is passed straight to onSelectPhotoForResult after the click, so no
            // picker activity is involved.
            a.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
            Backend.waitFor(() -> "删除".equals(((TextView) a.findViewById(slot[1])).getText().toString()));
        }
        a.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        // The success screen is built from the intent that registration started, and its texts
        // must include the account and password stored for the bound phone.
        RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
        JsonObject account = Accounts.record("13900000061");
        String shown = Backend.texts(done);
        assertTrue(shown, shown.contains(account.get("account").getAsString()) && shown.contains(account.get("password").getAsString()));
        assertEquals("新新母婴店", account.getAsJsonObject("shop").get("name").getAsString());
        assertEquals("对公账户", account.getAsJsonObject("shop").getAsJsonObject("bank").get("remitTypeName").getAsString());
    }

    @Test
    public void editsUnverifiedStore() {
        Accounts.visitor("13900000131");
        // deepCopy leaves the server's own shop unchanged; the copy gets its own id and
        // verifyStatus "1" and is attached to this account before loadStore.
        JsonObject shop = Backend.server().state().getAsJsonObject("shop").deepCopy();
        shop.addProperty("id", "131");
        shop.addProperty("verifyStatus", "1");
        Accounts.record("13900000131").add("shop", shop);
        Accounts.loadStore();

        UpdateStoreActivity a = Robolectric.setupActivity(UpdateStoreActivity.class);
        assertEquals("贝乐母婴店", ((EditText) a.findViewById(R.id.edit_storeName)).getText().toString());
        type(a, R.id.edit_storeName, "贝乐母婴二店");
        a.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // shop is the same object held in the account record, so the new name shows up in it,
        // while salesmanCode keeps the value from the copied shop.
        assertEquals("贝乐母婴二店", shop.get("name").getAsString());
        assertEquals("INV001", shop.get("salesmanCode").getAsString());
    }
}
