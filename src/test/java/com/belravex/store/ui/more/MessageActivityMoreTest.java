/*
 * As owner01 it loads the message list and marks all read from the title bar, then checks that
 * every server notice has isRead true. It then opens one notice and checks the detail's id, title
 * and body. Finally it deletes the notice through the confirm alert and checks that the server no
 * longer holds its id.
 */
package com.belravex.store.ui.more;

import android.content.Intent;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message list, mark all read, open one message and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class MessageActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void readAllThenOpenAndDeleteMessage() {
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        Backend.waitFor(() -> Backend.texts(messages).contains("提现到账"));
        assertTrue(Backend.texts(messages).contains("新品上市"));

        messages.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(() -> "已全部标记为已读".equals(ShadowToast.getTextOfLatestToast()));
        // Every notice in the server state is checked, so a single unread one fails the test.
        for (JsonElement n : Backend.server().state().getAsJsonArray("notices")) {
            assertTrue(n.getAsJsonObject().get("isRead").getAsBoolean());
        }

        MoreUi.row(messages.findViewById(R.id.recyclerView), "新品上市").performClick();
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row titled "新品上市" must open the detail with id N2.
        assertEquals("N2", next.getStringExtra("EXTRA-ID"));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        Backend.waitFor(() -> Backend.texts(detail).contains("贝乐1段奶粉新批次到货。"));
        assertEquals("新品上市", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // confirm taps the delete button and presses OK on its alert, after which the detail
        // screen finishes.
        MoreUi.confirm(detail.findViewById(R.id.tv_confirm));
        Backend.waitFor(detail::isFinishing);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The id is searched with its quotes, so a longer id such as "N20" would not count as a
        // match.
        assertFalse(Backend.server().state().getAsJsonArray("notices").toString().contains("\"N2\""));
    }
}
