/*
 * Checks the feedback screen as owner01. A message of only spaces is refused with a toast and the
 * screen stays open. A real message is then sent, the screen finishes with RESULT_OK, and the
 * server's feedbacks array holds the account and the message.
 */
package com.belravex.store.ui.more;

import android.app.Activity;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonArray;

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

/** Send feedback from the settings hub; a blank message is refused on the spot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class FeedbackActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void feedbackIsSentAndScreenCloses() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        EditText message = feedback.findViewById(R.id.edit_message);
        // Three spaces show that the emptiness check ignores whitespace, not only zero length.
        message.setText("   ");
        feedback.findViewById(R.id.tv_titleBar_right).performClick();
        assertEquals("请输入您的建议或者意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        message.setText("希望增加夜间模式");
        feedback.findViewById(R.id.tv_titleBar_right).performClick();
        // The send finishes later, so the wait on isFinishing must come before the toast and
        // result are read.
        Backend.waitFor(feedback::isFinishing);

        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        JsonArray sent = Backend.server().state().getAsJsonArray("feedbacks");
        // The substring fixes the stored field order as account, then message; the array text
        // serves as the failure message.
        assertTrue(sent.toString(), sent.toString().contains("\"account\":\"owner01\",\"message\":\"希望增加夜间模式\""));
    }
}
