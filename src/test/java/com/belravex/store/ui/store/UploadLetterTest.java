/*
 * Robolectric test of the authorization letter flow. The earnings hint dialog starts
 * UploadLetterActivity for result, and a photo is uploaded and submitted. The resulting audit
 * record is then marked as rejected in server state, so the audit history can show it. A finally
 * block removes the record, so the appended audit does not stay in the "audits" array even when an
 * assertion fails.
 */
package com.belravex.store.ui.store;

import android.app.Activity;
import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.belravex.store.utils.DialogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collection-authorization letter is uploaded from the earnings hint, then its rejection shows in the audit history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class UploadLetterTest {

    @Test
    public void uploadsLetterAndShowsAuditHistory() throws Exception {
        Backend.login("owner01");
        EarningsActivity earnings = Robolectric.setupActivity(EarningsActivity.class);
        // The hint dialog is shown directly through DialogUtils, without the condition that
        // normally triggers it.
        DialogUtils.INSTANCE.showEarningAccountHint(earnings);
        Backend.dialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult started = shadowOf(earnings).getNextStartedActivityForResult();
        // The letter screen must be started with request code 77, which EarningsActivity gets back
        // along with the result.
        assertEquals(77, started.requestCode);
        UploadLetterActivity letter = Robolectric.buildActivity(UploadLetterActivity.class, started.intent).setup().get();

        File photo = File.createTempFile("letter", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        letter.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
        // Submit is tapped only after the upload has produced an image URL.
        Backend.waitFor(() -> letter.getLetterImageUrl() != null);
        letter.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(letter::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(letter).getResultCode());

        JsonArray audits = Backend.server().state().getAsJsonArray("audits");
        // The submission is taken to be the last entry appended to "audits".
        JsonObject sent = audits.get(audits.size() - 1).getAsJsonObject();
        assertEquals(letter.getLetterImageUrl(), sent.get("authorizedLetter").getAsString());
        // The rejection is simulated by editing the stored record directly.
        sent.addProperty("status", "2");
        sent.addProperty("message", "印章不清晰");
        try {
            earnings.findViewById(R.id.tv_audit).performClick();
            Intent next = shadowOf(earnings).getNextStartedActivity();
            AuditHistoryActivity history = Robolectric.buildActivity(AuditHistoryActivity.class, next).setup().get();
            Backend.waitFor(() -> Backend.texts(history).contains("印章不清晰"));
            assertTrue(Backend.texts(history).contains("已驳回"));
            // An approved entry must also be listed alongside the rejected one.
            assertTrue(Backend.texts(history).contains("审核通过"));
        } finally {
            audits.remove(sent);
        }
    }
}
