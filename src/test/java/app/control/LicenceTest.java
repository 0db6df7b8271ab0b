/*
 * Robolectric tests of the licence dialogs against HttpStandIn.cloud on port 18790, which answers
 * the licence and registration calls with HTTP 403, as the asserted messages show. Each test
 * starts with the activity locked. The tests count cloud.requests to show which paths reach the
 * server and which stop at a local check. They also check whether the dialog stays open so the
 * user can retry.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import standin.HttpStandIn;

/** Licence and token jobs against the cloud stand-in, which refuses every licence. */
public class LicenceTest extends AppTest {
    private HttpStandIn cloud;

    /**
     * Runs before every test, so each test begins with a fresh cloud and a started activity that
     * has not been unlocked.
     */
    @Before
    public void startCloud() throws Exception {
        cloud = http(HttpStandIn.cloud(18790));
        start();
    }

    @Test
    public void aRefusedTokenLocksTheAppAndShowsWhy() {
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Change token");
        AlertDialog dialog = dialog();
        // The first EditText in the dialog is the token field.
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("new-token-42");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The refused token costs exactly one call, and the failure drops the licence and locks
        // the app.
        assertEquals(1, cloud.requests.size());
        assertEquals(LicenseMode.LOCKED, activity.mode);
        assertEquals(null, activity.license);
        assertTrue(status(), status().startsWith("Token refused: License HTTP 403"));
        assertEquals("Locked - token required", text(activity.licenseStatus));
        // The dialog stays open after a refusal, so another token can be entered.
        assertTrue(dialog.isShowing());

        // An empty token locks at once, with no call to the server.
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("  ");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // There is still only one request: the blank token never reached the cloud.
        assertEquals(1, cloud.requests.size());
        assertEquals(LicenseMode.LOCKED, activity.mode);
    }

    @Test
    public void clearAsksThenLocks() {
        // A token is stored first, so that clearing has something to remove.
        activity.tokenStore().setToken("old-token");
        unlock(LicenseMode.NODE, ControllerModel.VX1000);
        click("Change token");
        AlertDialog tokenDialog = dialog();
        // The neutral button asks for confirmation in a second dialog; the mode stays NODE until
        // that dialog is accepted.
        press(tokenDialog, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog confirm = dialog();
        assertTrue(confirm != tokenDialog);
        assertEquals(LicenseMode.NODE, activity.mode);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LicenseMode.LOCKED, activity.mode);
        assertEquals("", activity.tokenStore().getToken());
        assertEquals("Locked - token required", text(activity.licenseStatus));
        // The locked mode is saved to preferences as well.
        assertEquals("LOCKED", activity.prefs().getString("license_mode", ""));
        // Confirming also closes the token dialog.
        assertFalse(tokenDialog.isShowing());
        assertTrue(cloud.requests.isEmpty());
    }

    @Test
    public void theLiteFormChecksItsFieldsThenReportsTheRefusal() {
        click("Get free Lite token");
        AlertDialog dialog = dialog();
        List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Event Co");
        fields.get(1).setText("Jana");
        // Without an @, the e-mail fails the local check and nothing is sent; the 11-character
        // password on its own would pass.
        fields.get(2).setText("jana.example.cz");
        fields.get(3).setText("secret-pass");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Valid e-mail and password min 8 chars required", status());
        assertTrue(cloud.requests.isEmpty());

        fields.get(2).setText("jana@example.cz");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        String request = cloud.requests.get(0);
        // Only the start of the request body is checked.
        assertTrue(request, request.startsWith("POST /api/app/register-lite {\"organization\":\"Event Co\",\"name\":\"Jana\",\"email\":\"jana@example.cz\""));
        assertTrue(status(), status().startsWith("Registration failed: Registration HTTP 403"));
        assertEquals(LicenseMode.LOCKED, activity.mode);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anUpgradeRequestReachesTheServerAndClosesTheDialog() {
        activity.tokenStore().setToken("device-token");
        click("Request Local / Cloud upgrade");
        AlertDialog dialog = dialog();
        // Selection 1 is the target that is sent as android_cloud.
        all(dialog.getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Jana Novak");
        // This address fails the same check that the .cz address passes, and the dialog stays
        // open.
        fields.get(1).setText("jana@example");
        fields.get(2).setText("Festival stage");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Valid contact e-mail required", status());
        assertTrue(dialog.isShowing());

        fields.get(1).setText("jana@example.cz");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        String request = cloud.requests.get(0);
        assertTrue(request, request.startsWith("POST /api/app/request-upgrade {\"targetLicenseType\":\"android_cloud\",\"contactName\":\"Jana Novak\","
                + "\"contactEmail\":\"jana@example.cz\",\"note\":\"Festival stage\""));
        // appMode is the app's mode at the time of the request, which is LOCKED because this test
        // never unlocks.
        assertTrue(request, request.endsWith("\"appMode\":\"LOCKED\"}"));
        assertEquals("Upgrade request sent", status());
        // On success the dialog closes, unlike after the refusals above.
        assertFalse(dialog.isShowing());
    }
}
