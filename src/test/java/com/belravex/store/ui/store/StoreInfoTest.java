/*
 * Robolectric test that the settings screen opens StoreInfoActivity and that this screen shows the
 * verified store's data. It waits for the address label to load, then checks the joined address
 * and several values found anywhere in the screen's text. Last, it checks that tapping the
 * business-licence row starts PhotoViewActivity with an image path in its "data" extra.
 */
package com.belravex.store.ui.store;

import android.content.Intent;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.common.PhotoViewActivity;
import com.belravex.store.ui.more.SettingActivity;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verified store's information, opened from the settings, and its licence photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class StoreInfoTest {

    @Test
    public void showsVerifiedStoreDataAndLicence() {
        Backend.login("owner01");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.layout_storeInfo).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), next.getComponent().getClassName());

        StoreInfoActivity activity = Robolectric.buildActivity(StoreInfoActivity.class, next).setup().get();
        TextView address = activity.findViewById(R.id.tv_address);
        Backend.waitFor(() -> address.getText().length() > 0);
        // The address is the region parts and the street, joined with single spaces.
        assertEquals("北京市 北京市 朝阳区 建国路88号", address.getText().toString());
        String texts = Backend.texts(activity);
        // The full screen text is passed as the failure message, so a failed check shows
        // everything that was rendered.
        assertTrue(texts, texts.contains("91110000MA0000000X") && texts.contains("王店长") && texts.contains("母婴店"));

        activity.findViewById(R.id.layout_business).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // String.valueOf accepts whatever type the "data" extra holds, so only the licence image
        // path inside it is checked.
        assertTrue(String.valueOf(photo.getExtras().get("data")).contains("img/licence.png"));
    }
}
