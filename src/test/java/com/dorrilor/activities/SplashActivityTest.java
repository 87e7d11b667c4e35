/*
 * Robolectric tests that start SplashActivity in three situations and check where it leads. With
 * no login, the splash shows the app name and opens Login after a fixed delay. With a login, the
 * screen it opens depends on the app version that the AppTestBase server reports. A matching
 * version leads to Home, and a higher one leads to a dialog that cannot be dismissed.
 */
package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The start: a fresh install shows the splash and then Login; logged in, the server's app version
 * decides between Home and the forced update.
 */
public class SplashActivityTest extends AppTestBase {

    @Test
    public void freshInstallShowsTheSplashThenLogin() {
        // Asking the package manager for the launch intent checks that the manifest makes
        // SplashActivity the launcher, not just that the class can be started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorrilor");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText looks through the whole window, so this passes if any view shows the
        // app_name string.
        splash.getWindow().getDecorView().findViewsWithText(shown, splash.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());

        // The two idle steps bracket the splash delay: at 600 ms nothing has been started, and by
        // 800 ms Login has been, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void matchingVersionOpensHome() {
        loginAs("ann");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The next screen is chosen asynchronously, so the test polls with
        // peekNextStartedActivity, which leaves the intent queued for getNextStartedActivity on
        // the next line.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionOnServerShowsBlockingUpdateDialog() {
        loginAs("ann");
        // The server reports version "2" before the splash starts, so the check sees a version
        // above the installed one.
        server.setAppVersion("2");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update is Available", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog is not cancelable, no activity is started and the splash does not finish, so
        // the user cannot get past it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
