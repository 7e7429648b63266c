/*
 * Exercises Check for Updates from the navigation menu against the local backend through three
 * states. With no release, the screen shows the download failure text. With one release, it shows
 * the up-to-date text. With a second, newer release, the test checks the version label, the
 * rendered notes and the enabled Install button. The check helper closes any open update screen
 * before reopening it, so each state gets a new check. The newer result must survive an activity
 * stop and start, and Install hands its download URL to the system as a VIEW intent.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.milafen.encompassvideo.Configuration.GlobalState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Check for Updates asks App Center for the distribution group's latest release. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Resolves the expected message strings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void showsUpToDateOrTheNewerReleaseAndHandsItsDownloadToTheSystem() throws Exception {
        // Signing in starts the backend, so the startBackend call after it returns that same
        // running instance.
        MainActivity a = startSignedIn();
        Backend b = startBackend();
        // Releases are looked up by the app's own key and group from AppSettings, so releases
        // added under these values are the ones the check finds.
        String secret = GlobalState.getInstance().getAppSettings().getAppCenterApplicationKey();
        String group = GlobalState.getInstance().getAppSettings().getDistributionGroupKey();

        // With no release registered, the check fails and shows the download failure text in the
        // no-update panel.
        showsNoUpdate(check(a), R.string.download_update_failure);

        b.addRelease(secret, group, 1, "85077", "20210811.1", "The installed one");
        showsNoUpdate(check(a), R.string.check_app_is_up_to_date);

        // The notes are markdown, and the heading must reach the WebView as an h2; download_url
        // becomes the Install intent's data.
        b.addRelease(secret, group, 2, "85080", "20210901.1", "## Fixes\n- faster sync")
                .addProperty("download_url", "http://127.0.0.1:18080/files/encompassvideo-85080.apk");
        CheckForUpdateFragment update = check(a);
        assertTrue(waitFor(() -> update.pnlUpdateAvailable.getVisibility() == View.VISIBLE));
        assertEquals("Version 20210901.1", update.lblNewAppVersionNumber.getText().toString());
        // The shadow keeps the last HTML loaded into the notes view, so this reads what was
        // actually rendered.
        assertTrue(shadowOf(update.mdAppReleaseNotes).getLastLoadDataWithBaseURL().data.contains("<h2>Fixes</h2>"));
        assertTrue(update.btnInstall.isEnabled());
        // The app goes to the background and comes back: the result stays, with no new check.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        // Stop then start mimics the app going to the background and back; the panel and Install
        // button must keep their state.
        i.callActivityOnStop(a);
        i.callActivityOnStart(a);
        assertEquals(View.VISIBLE, update.pnlUpdateAvailable.getVisibility());
        assertTrue(update.btnInstall.isEnabled());
        update.btnInstall.performClick();
        // The application's shadow records the intent that Install started.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18080/files/encompassvideo-85080.apk"), install.getData());
    }

    /**
     * Cancels any open update screen and waits for it to go, so that the menu action creates a new
     * fragment and runs a new check.
     */
    private static CheckForUpdateFragment check(MainActivity a) {
        CheckForUpdateFragment open = (CheckForUpdateFragment) a.getSupportFragmentManager().findFragmentByTag("Check For Updates");
        if (open != null) open.OnCancelClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Check For Updates") == null);
        a.navigationView.getMenu().performIdentifierAction(R.id.menu_action_check_for_updates, 0);
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Check For Updates") != null));
        return (CheckForUpdateFragment) a.getSupportFragmentManager().findFragmentByTag("Check For Updates");
    }

    /**
     * Waits for the text because the check completes later, then requires the no-update panel
     * shown, the update panel gone and Install disabled.
     */
    private void showsNoUpdate(CheckForUpdateFragment f, int message) {
        assertTrue(waitFor(() -> ctx.getString(message).equals(f.tvNoUpdateMessage.getText().toString())));
        assertEquals(View.VISIBLE, f.pnlNoUpdate.getVisibility());
        assertEquals(View.GONE, f.pnlUpdateAvailable.getVisibility());
        assertFalse(f.btnInstall.isEnabled());
    }
}
