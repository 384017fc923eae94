/*
 * Fills the three photo grids of CreateStoreInfoActivity and submits. A submit with no photos is
 * first refused with a toast naming the first group. The same temp file is then picked into each
 * grid through the picker callback, each upload awaited before the next grid. The final submit
 * must finish the activity with RESULT_OK and leave status "1" and one image in each of the three
 * storeInfo lists on the server.
 */
package com.belravex.store.ui.store;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.robolectric.Shadows.shadowOf;

/** One photo uploaded into each of the three display-cabinet groups, then submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class CreateStoreInfoTest {

    @Test
    public void uploadsThreePhotoGroupsAndSubmits() throws Exception {
        Backend.login("owner01");
        CreateStoreInfoActivity activity = Robolectric.setupActivity(CreateStoreInfoActivity.class);
        RecyclerView[] grids = {activity.findViewById(R.id.recyclerView1), activity.findViewById(R.id.recyclerView2), activity.findViewById(R.id.recyclerView3)};
        // Each grid starts with a single cell, the one tapped to add a picture; the third grid
        // having it means all three are bound.
        Backend.waitFor(() -> grids[2].getChildCount() == 1);
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请上传 店内成列柜位置照", ShadowToast.getTextOfLatestToast());

        File photo = File.createTempFile("cabinet", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        for (RecyclerView grid : grids) {
            grid.getChildAt(0).findViewById(R.id.iv_image).performClick();
            activity.onSelectPhotoForResult(Collections.singletonList(photo.getPath()));
            // A picked photo adds one item, so a count of 2 marks that grid's upload as done
            // before the next grid is tapped.
            Backend.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        }
        activity.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(activity::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject info = Backend.server().state().getAsJsonObject("storeInfo");
        assertEquals("1", info.get("status").getAsString());
        for (String k : new String[]{"chestSiteImageList", "chestImageList", "authImageList"})
            assertEquals(1, info.getAsJsonArray(k).size());
    }
}
