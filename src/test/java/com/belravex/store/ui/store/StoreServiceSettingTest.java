/*
 * Robolectric test of the store service settings: it edits the service phone through an input
 * dialog and uploads a WeChat QR image. The QR field is cleared in server state before login, so
 * the screen starts with an empty upload label. After the upload, a second, freshly set-up screen
 * must already show the uploaded label.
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

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The store's service phone and WeChat QR image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreServiceSettingTest {

    @Test
    public void savesServicePhoneAndQrImage() throws Exception {
        // Clearing wxQrCode before login makes the empty tv_upload check below independent of the
        // seeded value.
        Backend.server().state().getAsJsonObject("vstore").addProperty("wxQrCode", "");
        Backend.login("owner01");
        StoreServiceSettingActivity activity = Robolectric.setupActivity(StoreServiceSettingActivity.class);
        JsonObject store = Backend.server().state().getAsJsonObject("vstore");
        // Checked right after setup with no wait, like the phone label below.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_upload)).getText().toString());
        TextView phone = activity.findViewById(R.id.tv_service);
        assertEquals(store.get("phone").getAsString(), phone.getText().toString());

        phone.performClick();
        Dialog input = Backend.dialog();
        ((EditText) input.findViewById(R.id.edit_message)).setText("01066668888");
        input.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> "01066668888".equals(phone.getText().toString()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("01066668888", store.get("phone").getAsString());

        File photo = File.createTempFile("qrcode", ".png");
        // Three arbitrary bytes; the file only has to exist for the upload.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Called directly with the file path, in place of a result from the photo picker.
        activity.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
        // A stored value containing "/files/" shows that the upload finished and the setting was
        // saved.
        Backend.waitFor(() -> store.get("wxQrCode").getAsString().contains("/files/"));
        Backend.waitFor(() -> "已上传".equals(((TextView) activity.findViewById(R.id.tv_upload)).getText().toString()));
        StoreServiceSettingActivity again = Robolectric.setupActivity(StoreServiceSettingActivity.class);
        // The new screen shows the label right after setup, with no wait.
        assertEquals("已上传", ((TextView) again.findViewById(R.id.tv_upload)).getText().toString());
    }
}
