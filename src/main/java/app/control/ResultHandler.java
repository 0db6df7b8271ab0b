/*
 * Applies a finished request's outcome to MainActivity and its dialog. Success dismisses the
 * dialog, while failure leaves it open and shows an error status with the exception message. A
 * successful registration installs the returned license and token, switches off cloud mode and
 * rebuilds the controls before the views are updated.
 */
package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import cz.calvotia.novastar.MainActivity;
import b.Result;

/** Applies the result of a Lite registration (kind 0) or of an upgrade request (other kinds). */
public final class ResultHandler implements Runnable {
    private final int kind;

    private final Object payload;

    private final AlertDialog dialog;

    private final MainActivity activity;

    public ResultHandler(Object payload, AlertDialog dialog, MainActivity activity, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog dialog = this.dialog;
        MainActivity activity = this.activity;
        Object result = this.payload;
        switch (this.kind) {
            case 0: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    LiteRegistrationResult registration = (LiteRegistrationResult) result;
                    dialog.dismiss();
                    activity.license = registration.license();
                    // The mode is taken from the new license and decides below whether the
                    // connection spinner is enabled.
                    activity.mode = activity.license.mode();
                    // The token is stored before the controls are rebuilt and before preferences
                    // are saved.
                    activity.tokenStore().setToken(registration.token());
                    activity.cloudMode = false;
                    activity.rebuildControls();
                    activity.refreshModelSpinner();
                    Spinner spinner = activity.connectionSpinner;
                    if (spinner != null) {
                        spinner.setEnabled(activity.mode.isCloudBacked());
                        // The spinner is enabled only for cloud-backed modes and is always reset
                        // to its first entry.
                        spinner.setSelection(0);
                    }
                    View licensePanel = activity.cloudSettingsRow;
                    if (licensePanel != null) {
                        // The license panel is hidden and takes no layout space.
                        licensePanel.setVisibility(View.GONE);
                    }
                    LicenseValidation license = registration.license();
                    // The license line joins the mode label and the license name with a spaced
                    // dash; for a label L and a name N the text is L - N.
                    activity.updateLicenseViews(license.mode().label + " - " + license.licenseName());
                    activity.setStatus(activity.COLOR_OK_GREEN, "Lite token ready");
                    // savePreferences runs last, after token, mode and labels are set.
                    activity.savePreferences();
                } else {
                    String message = "Registration failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
            default: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    // An upgrade success changes no activity state; it only closes the dialog and
                    // reports the result.
                    dialog.dismiss();
                    activity.setStatus(activity.COLOR_OK_GREEN, "Upgrade request sent");
                } else {
                    String message = "Upgrade failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
        }
    }
}
