/*
 * Drives the splash screen's consent dialog through both of its buttons. Each test creates the
 * splash activity, takes the latest dialog and clicks a button. It then runs the looper until the
 * activity is finishing before checking the stored consent flag. Agreeing must also start the
 * login activity; declining must leave consent false.
 */
package com.belravex.store.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.Constant;
import com.belravex.store.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch asks for privacy consent, then routes a logged-out user to log-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Backend.server();
    }

    @Test
    public void agreeingStoresConsentAndOpensLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The latest dialog is used, so this holds only if the splash screen shows the dialog
        // during setup.
        AlertDialog dialog = (AlertDialog) Backend.dialog();
        assertTrue(dialog.isShowing());
        String texts = Backend.texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("《隐私政策》"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs until isFinishing holds, so a finish done from posted work is still
        // seen.
        Backend.waitFor(splash::isFinishing);

        assertTrue(Constant.INSTANCE.isAgreePrivate());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningClosesWithoutConsent() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Backend.waitFor(splash::isFinishing);

        assertFalse(Constant.INSTANCE.isAgreePrivate());
        assertTrue(splash.isFinishing());
    }
}
