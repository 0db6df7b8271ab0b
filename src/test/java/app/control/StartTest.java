/*
 * Robolectric tests drive the control activity from a cold start: the locked token card and soft
 * kiosk on first launch, restoring saved preferences and checking a stored token again, rebuilding
 * the controls when the controller model changes, allowing cloud routing only under a cloud
 * licence, and leaving the kiosk. Each test calls start() first and then reads the activity's
 * fields directly. Work posted to the main Looper runs only when the test idles it, so assertions
 * that depend on spinner callbacks or delayed tasks follow idle() or idleFor(). The restore test
 * runs against the HttpStandIn cloud server on port 18790, which refuses every licence and so
 * sends the app back to LOCKED.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.HttpStandIn;

/** Start, settings and kiosk. */
public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTheLockedTokenCardInSoftKiosk() {
        // With no saved licence or token, the activity starts LOCKED and shows both ways of
        // getting a token.
        start();
        assertEquals(LicenseMode.LOCKED, activity.mode);
        assertNotNull(find(activity.controls, "Insert existing token"));
        assertNotNull(find(activity.controls, "Get free Lite token"));
        assertEquals("Soft kiosk active", status());
        assertTrue(text(activity.tokenSummary).contains("No token connected"));
    }

    @Test
    public void savedSettingsAreRestoredAndTheStoredTokenIsCheckedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources stops the server when the test ends, which frees port 18790;
        // cloud_url below points at that same port.
        try (HttpStandIn cloud = HttpStandIn.cloud(18790)) {
            // commit() writes the preferences synchronously, so they are in place before start()
            // reads them.
            context.getSharedPreferences("calvotia_app", 0).edit().putString("license_mode", "CLOUD").putString("license_name", "Saved")
                    .putBoolean("cloud_mode", true)
                    .putString("selected_model", "MCTRL4K").putString("processor_host", "127.0.0.1")
                    .putString("cloud_url", "http://127.0.0.1:18790").putString("cloud_agent", "agent-7")
                    .putInt("service_grid_cluster_columns", 12).commit();
            // The token goes through TokenStore, not into the calvotia_app preferences written
            // above.
            new TokenStore(context).setToken("stored-token-123");
            start();
            assertEquals(LicenseMode.CLOUD, activity.mode);
            assertEquals(ControllerModel.MCTRL4K, activity.model);
            assertEquals("127.0.0.1", text(activity.hostInput));
            assertEquals("agent-7", text(activity.cloudAgentInput));
            // The saved value of 12 is expected to come back as 8, so the field does not show the
            // stored column count unchanged.
            assertEquals("8", text(activity.serviceGridClusterCols));
            // Only the token's tail is shown: "stored-token-123" appears as "...en-123".
            assertTrue(text(activity.tokenSummary).contains("...en-123"));
            // Cloud mode and the spinner's selection take effect only once the posted work has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.cloudMode);
            assertEquals(View.VISIBLE, activity.cloudSettingsRow.getVisibility());
            assertEquals("Cloud / Node", activity.connectionSpinner.getSelectedItem());

            // Moving the Looper clock on by 1000 ms lets the delayed status read and licence check
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            settle();
            // The order matters: first a read_status command for agent-7, then the licence
            // validation.
            assertTrue(cloud.requests.get(0).startsWith("POST /api/commands {\"agentId\":\"agent-7\",\"type\":\"read_status\""));
            assertTrue(cloud.requests.get(1).startsWith("GET /api/license/validate"));
            assertEquals(LicenseMode.LOCKED, activity.mode);
            assertEquals(null, activity.license);
            assertTrue(status(), status().contains("403"));
            assertNotNull(find(activity.controls, "Insert existing token"));
        }
    }

    @Test
    public void choosingAModelRebuildsTheControlsForItAndSavesIt() {
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        // The spinner is refreshed after unlocking so that its positions follow
        // ControllerModel.ALL, which the selection below indexes into.
        activity.refreshModelSpinner();
        assertNotNull(find(activity.controls, "Read receiving cards"));
        activity.modelSpinner.setSelection(ControllerModel.ALL.indexOf(ControllerModel.H5));
        // The selection listener runs only when the Looper idles, and then the controls are
        // rebuilt and the model is saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ControllerModel.H5, activity.model);
        assertEquals(null, find(activity.controls, "Read receiving cards"));
        assertNotNull(find(activity.controls, "FTB On"));
        assertEquals("H5", activity.prefs().getString("selected_model", ""));
    }

    @Test
    public void cloudRoutingNeedsACloudBackedLicence() {
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        // Position 1 is "Cloud / Node". Under a LOCAL licence, choosing it leaves cloud mode off
        // and the settings row hidden.
        activity.connectionSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.cloudMode);
        assertEquals(View.GONE, activity.cloudSettingsRow.getVisibility());

        unlock(LicenseMode.CLOUD, ControllerModel.VX1000);
        // Selecting 0 first makes the later choice of 1 a change, because a spinner reports a
        // selection only when it differs from the current one.
        activity.connectionSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.connectionSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.cloudMode);
        assertEquals(View.VISIBLE, activity.cloudSettingsRow.getVisibility());
    }

    @Test
    public void kioskHoldsBackUntilALongPressTurnsItOff() {
        start();
        // In the soft kiosk the close button is hidden and Back does not finish the activity.
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A long press turns the kiosk off, while the plain click below turns it back on, so a
        // second long press is needed before closing works.
        find(activity.getWindow().getDecorView(), "Kiosk").performLongClick();
        assertEquals("Kiosk disabled", status());
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        click("Kiosk");
        assertEquals("Soft kiosk active", status());
        find(activity.getWindow().getDecorView(), "Kiosk").performLongClick();
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
