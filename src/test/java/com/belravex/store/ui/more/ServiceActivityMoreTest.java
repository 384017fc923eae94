/*
 * Opens the service screen without logging in. It checks the title text, that the web view's last
 * loaded URL is Constant.SERVICE_LINK, and that JavaScript is enabled.
 */
package com.belravex.store.ui.more;

import android.webkit.WebView;

import com.belravex.store.Backend;
import com.belravex.store.Constant;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service opens the service chat page in a web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class ServiceActivityMoreTest {

    @Test
    public void opensServiceChat() {
        ServiceActivity service = Robolectric.setupActivity(ServiceActivity.class);
        assertTrue(Backend.texts(service).contains("联系客服"));
        WebView web = service.findViewById(R.id.webView);
        // The Robolectric shadow records the URL handed to the web view, so no page has to be
        // fetched for this check.
        assertEquals(Constant.SERVICE_LINK, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
