/*
 * Tests the splash screen under Robolectric in three launches. On a first launch, a privacy dialog
 * appears whose message carries two clickable links; agreeing stores the `key_user_allow_privacy`
 * flag in KeyValueStore, and Main then starts once the permission check and the delay have passed.
 * Pressing back in that dialog finishes the splash and leaves the flag unset. When the flag is
 * already stored, no dialog appears and Main starts at 1.5 s.
 */
package com.belvotia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.WarningDialog;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.activity.SplashActivity;
import com.belvotia.community.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Splash: the privacy dialog on first launch, permissions, then Main after 1.5 s. */
public class SplashTest extends AppTestBase {

    /**
     * Granted before the activity is built in the first test, so the permission check after
     * consent finds every permission already held and does not wait on a grant.
     */
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void firstLaunchAsksConsentThenOpensMain() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.user_info_protect_guide), dialog.titleView.getText().toString());
        Spanned message = (Spanned) dialog.messageView.getText();
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        // The message must hold exactly two links; the first one is the one clicked below.
        assertEquals(2, links.length);

        // A link opens the in-app browser.
        links[0].onClick(dialog.messageView);
        // The link click starts the browser through the application, so the intent is read from
        // the application's shadow rather than the splash's.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://app.example/agreement.html", browser.getStringExtra("url"));

        dialog.yesButton.performClick();
        assertTrue(KeyValueStore.getBoolean("key_user_allow_privacy"));
        // The permission library checks on a worker thread, then the splash waits 1.5 s.
        Intent[] main = new Intent[1];
        // The loop advances the clock 100 ms per poll because the start happens only after a
        // background check plus the delay. The one-element array lets the lambda hand the captured
        // intent out, since a lambda can only capture effectively final locals.
        waitFor(() -> {
            idleFor(100);
            return (main[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backInTheDialogClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        // The back key is sent to the dialog itself, so the dialog's own key handling must finish
        // the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        // An unset key reads as false here, which proves the back path never stored consent.
        assertFalse(KeyValueStore.getBoolean("key_user_allow_privacy"));
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        KeyValueStore.putBoolean("key_user_allow_privacy", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Together with the next wait, this checks both sides of the delay. At 1400 ms nothing has
        // started yet; after 100 ms more (1500 ms in all) Main has started.
        idleFor(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}
