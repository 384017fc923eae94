/*
 * Opens the two web screens. From SettingActivity, the tv_issue entry must start
 * WebArticleActivity, whose WebView receives the article HTML through loadDataWithBaseURL.
 * WebActivity, built directly with a title and a "data" URL, must load that URL and show the
 * title.
 */
package com.belravex.store.ui.common;

import android.content.Intent;
import android.webkit.WebView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.more.SettingActivity;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article page opened from settings shows the server's article; a link page loads its URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class WebPagesMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void articleFromSettingsAndLinkPage() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.tv_issue).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebArticleActivity.class.getName(), next.getComponent().getClassName());

        WebArticleActivity article = Robolectric.buildActivity(WebArticleActivity.class, next).setup().get();
        WebView web = article.findViewById(R.id.webView);
        // The article is requested from the server, so the wait is on the shadow recording a
        // loadDataWithBaseURL call.
        Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // page.data is the failure message, so a mismatch shows the HTML that was actually loaded.
        assertTrue(page.data, page.data.contains("如何提现？进入店铺-收益申请提现。"));
        assertTrue(Backend.texts(article).contains("常见问题"));

        String url = Backend.server().url() + "article/A5";
        WebActivity link = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra(Intent.EXTRA_TITLE, "活动").putExtra("data", url)).setup().get();
        // For the link page the extra goes straight to loadUrl, so it must match the built URL
        // exactly.
        assertEquals(url, shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(Backend.texts(link).contains("活动"));
    }
}
