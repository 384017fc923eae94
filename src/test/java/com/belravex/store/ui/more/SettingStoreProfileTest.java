/*
 * Checks that the settings screen shows the store name from the backend's vstore record, renames
 * the store through the input dialog and uploads a picked photo as the avatar. Both edits are read
 * back from the same vstore object the screen loaded, so the assertions see what the server
 * stored.
 */
package com.belravex.store.ui.more;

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

/** Editing the store's name and avatar in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class SettingStoreProfileTest {

    @Test
    public void renamesStoreAndUploadsAvatar() throws Exception {
        Backend.login("owner01");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        JsonObject store = Backend.server().state().getAsJsonObject("vstore");
        TextView name = activity.findViewById(R.id.tv_storeName);
        assertEquals(store.get("name").getAsString(), name.getText().toString());

        name.performClick();
        // Clicking the name opens the input dialog, whose confirm button sends the new name.
        Dialog input = Backend.dialog();
        ((EditText) input.findViewById(R.id.edit_message)).setText("贝乐母婴旗舰店");
        input.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> "贝乐母婴旗舰店".equals(name.getText().toString()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("贝乐母婴旗舰店", store.get("name").getAsString());

        File photo = File.createTempFile("head", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The three-byte temp file is handed to the activity as if the photo picker had returned
        // it; the wait then looks for an uploaded file URL in headUrl.
        activity.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
        Backend.waitFor(() -> store.get("headUrl").getAsString().contains("/files/"));
    }
}
