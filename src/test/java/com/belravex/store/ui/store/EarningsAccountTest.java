/*
 * Robolectric tests for the screen that edits the withdrawal bank account, run against the test
 * Backend and checked both on screen and in the server's stored JSON. The first test reaches the
 * screen through EarningsActivity's tv_account click and accepts the ProtocolDialog. It then waits
 * for the card field to be filled from the server and saves new values. Finally it checks the
 * toast, the result intent and the "bank" object in server state. The second test fills and
 * submits the form inside a block synchronized on the server object, then checks that the screen
 * stayed open and the typed card never reached the server.
 */
package com.belravex.store.ui.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.belravex.store.widget.dialog.ProtocolDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The owner agrees to the protocol and changes the withdrawal bank card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class EarningsAccountTest {

    @Test
    public void savesNewCardAndReturnsAuditStatus() {
        Backend.login("owner01");
        EarningsActivity earnings = Robolectric.setupActivity(EarningsActivity.class);
        earnings.findViewById(R.id.tv_account).performClick();
        // The account screen is started for result, so its intent is taken from the
        // started-for-result queue and used to build the activity, which keeps the launch extras
        // the real flow passes.
        Intent next = shadowOf(earnings).getNextStartedActivityForResult().intent;
        EarningsAccountActivity activity = Robolectric.buildActivity(EarningsAccountActivity.class, next).setup().get();

        // Picks the ProtocolDialog from every dialog shown so far; get() fails the test if the
        // screen showed none.
        Dialog protocol = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProtocolDialog).findFirst().get();
        protocol.findViewById(R.id.tv_check).performClick();
        protocol.findViewById(R.id.tv_confirm).performClick();
        assertFalse(protocol.isShowing());
        EditText card = activity.findViewById(R.id.edit_bankNo);
        // Waits for the card field to be filled from the loaded account info, since text typed
        // before that could be replaced when the response arrives.
        Backend.waitFor(() -> card.getText().length() > 0);

        card.setText("6222020000000088");
        ((EditText) activity.findViewById(R.id.edit_identity)).setText("110101199001011237");
        // The title bar's right-hand text is the save action.
        activity.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(activity::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra keyed "123123" must hold "0", and the calling screen receives it
        // together with RESULT_OK.
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("123123"));
        JsonObject bank = Backend.server().state().getAsJsonObject("bank");
        assertEquals("6222020000000088", bank.get("bankCardNumber").getAsString());
        assertEquals("110101199001011237", bank.get("payeeIdCard").getAsString());
    }

    /** A submit tapped before the account info has come back (the backend is held meanwhile) sends nothing and keeps the screen. */
    @Test
    public void submitBeforeAccountInfoSendsNothing() {
        Backend.login("owner01");
        EarningsAccountActivity activity;
        // Code inside this block holds the server object's monitor, so any server code that
        // synchronizes on the same object cannot answer until the block ends.
        synchronized (Backend.server()) {
            activity = Robolectric.setupActivity(EarningsAccountActivity.class);
            int[] ids = {R.id.edit_name, R.id.edit_bankName, R.id.edit_bankNo, R.id.edit_phone, R.id.edit_identity};
            String[] values = {"王店长", "招商银行", "6222020000000099", "13800000002", "110101199001011237"};
            for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
            activity.findViewById(R.id.tv_titleBar_right).performClick();
        }
        assertFalse(activity.isFinishing());
        EditText card = activity.findViewById(R.id.edit_bankNo);
        // Once the block releases the server, the account info arrives and replaces the typed
        // card. This shows the load finished before the check below reads the server's card
        // number.
        Backend.waitFor(() -> !"6222020000000099".equals(card.getText().toString()));
        assertFalse("6222020000000099".equals(Backend.server().state().getAsJsonObject("bank").get("bankCardNumber").getAsString()));
    }
}
