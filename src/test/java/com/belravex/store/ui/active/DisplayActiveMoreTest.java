/*
 * Covers applying to a display activity. The list in DisplayActiveActivity opens
 * DisplayActiveDetailActivity for one entry, and a submit with no photo is refused by toast. A
 * single photo path is then passed in as if it had been picked. A second submit must switch the
 * hint to the pending-review text, return RESULT_OK and leave a submitted record in the server's
 * "displays" array.
 */
package com.belravex.store.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.belravex.store.ui.more.MoreUi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply to a display activity with a photo; submitting without photos is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class DisplayActiveMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void applyWithPhoto() throws Exception {
        DisplayActiveActivity actives = Robolectric.setupActivity(DisplayActiveActivity.class);
        RecyclerView list = actives.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> Backend.texts(list).contains("春季奶粉陈列"));
        // The detail opens from the row's tv_confirm button, and the intent checked next is the
        // one that click started.
        row(list, "春季奶粉陈列").findViewById(R.id.tv_confirm).performClick();
        Intent next = shadowOf(actives).getNextStartedActivity();
        assertEquals(DisplayActiveDetailActivity.class.getName(), next.getComponent().getClassName());

        DisplayActiveDetailActivity detail = Robolectric.buildActivity(DisplayActiveDetailActivity.class, next).setup().get();
        Backend.waitFor(() -> "春季奶粉陈列".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
        assertTrue(Backend.texts(detail).contains("按示例图陈列奶粉货架并拍照上传。"));
        detail.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请上传陈列图", ShadowToast.getTextOfLatestToast());

        // Four bytes are written to a temp .png file, so the path given to onSelectPhotoForResult
        // names a real file.
        File photo = File.createTempFile("shelf", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        detail.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
        RecyclerView grid = detail.findViewById(R.id.recyclerview);
        // With one photo selected, the grid's adapter must report 2 items, and both must be laid
        // out before submitting.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);

        detail.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> "您的申请审核中，请耐心等待...".equals(((TextView) detail.findViewById(R.id.tv_hint)).getText().toString()));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Only the first element of "displays" is read, so the applied activity must be stored
        // first.
        JsonObject saved = Backend.server().state().getAsJsonArray("displays").get(0).getAsJsonObject();
        assertEquals("submitted", saved.get("participateStatus").getAsString());
        // displayImages must hold a path containing /files/, and the value itself serves as the
        // failure message.
        assertTrue(saved.get("displayImages").getAsString(), saved.get("displayImages").getAsString().contains("/files/"));
    }
}
