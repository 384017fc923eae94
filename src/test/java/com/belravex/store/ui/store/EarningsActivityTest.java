/*
 * Robolectric test of withdrawing from the earnings screen. It waits for the balance label to
 * match the server's balance, opens the withdrawal dialog and checks that it shows the bound card.
 * It then checks the empty-amount toast, withdraws 100 and waits for the success dialog and for a
 * balance lowered by 100, both on screen and in server state. Amounts are compared as two-decimal
 * strings made with String.format.
 */
package com.belravex.store.ui.store;

import android.app.Dialog;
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

/** The owner sees the earnings and withdraws part of the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class EarningsActivityTest {

    @Test
    public void withdrawsAmountAndShowsSuccess() {
        Backend.login("owner01");
        JsonObject db = Backend.server().state();
        // Formats the server balance the way the label is compared; a balance of 500.0, for
        // example, becomes "500.00".
        String before = String.format("%.2f", db.get("balance").getAsDouble());
        EarningsActivity activity = Robolectric.setupActivity(EarningsActivity.class);
        TextView balance = activity.findViewById(R.id.tv_earnings);
        Backend.waitFor(() -> before.equals(balance.getText().toString()));

        activity.findViewById(R.id.tv_request).performClick();
        Backend.waitFor(() -> Backend.dialog() != null && Backend.dialog().isShowing());
        Dialog dialog = Backend.dialog();
        String card = db.getAsJsonObject("bank").get("bankCardNumber").getAsString();
        assertTrue(Backend.texts(dialog.getWindow().getDecorView()).contains(card));
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit_value)).setText("100");
        dialog.findViewById(R.id.tv_submit).performClick();
        // The success message is in a new dialog, so the wait needs Backend.dialog() to differ
        // from the input dialog before it reads that dialog's texts.
        Backend.waitFor(() -> Backend.dialog() != dialog && Backend.texts(Backend.dialog().getWindow().getDecorView()).contains("申请提现成功"));
        // For a starting balance of "500.00" this gives "400.00".
        String after = String.format("%.2f", Double.parseDouble(before) - 100);
        Backend.waitFor(() -> after.equals(balance.getText().toString()));
        assertEquals(after, String.format("%.2f", db.get("balance").getAsDouble()));
    }
}
