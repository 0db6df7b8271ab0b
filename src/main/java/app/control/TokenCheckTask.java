/*
 * Runs a licence check against cloudUrl on the executor and posts the outcome to activity.handler.
 * There, apply sets the licence, mode, cloudMode, stored token, saved preferences, views and
 * status together. Success and failure write the same activity fields, so after a failure the
 * previous mode is not kept.
 */
package app.control;

import android.app.AlertDialog;
import b.Failure;
import b.Result;
import cz.calvotia.novastar.MainActivity;

/**
 * Verifies a token with the licence server on the executor, then applies the answer on the UI
 * thread. Only a verified licence unlocks; a refusal or any failure locks the app. dialog is null
 * when the stored token is re-checked at start.
 */
public final class TokenCheckTask implements Runnable {
    public final MainActivity activity;
    public final String cloudUrl;
    public final String token;
    public final AlertDialog dialog;

    public TokenCheckTask(MainActivity activity, String cloudUrl, String token, AlertDialog dialog) {
        this.activity = activity;
        this.cloudUrl = cloudUrl;
        this.token = token;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Object result;
        try {
            // Any throw, from the network or from parsing, becomes a Failure, so apply runs in
            // every case and locks the app rather than leaving it as it was.
            result = activity.remoteClient.validateLicense(cloudUrl, token);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // Copied to a local that is never reassigned, because result is assigned twice and a
        // lambda can only capture an effectively final variable.
        Object outcome = result;
        activity.handler.post(() -> apply(outcome));
    }

    private void apply(Object result) {
        MainActivity activity = this.activity;
        Throwable error = Result.exceptionOrNull(result);
        if (error == null) {
            LicenseValidation license = (LicenseValidation) result;
            // The token is stored only on this branch, so a refused token never replaces the one
            // already stored.
            activity.tokenStore().setToken(token);
            activity.license = license;
            activity.mode = license.mode();
            // Cloud mode stays on only if it was already on and the new mode is cloud-backed: a
            // LOCAL licence turns it off, and a CLOUD licence leaves it as it was.
            activity.cloudMode = activity.cloudMode && activity.mode.isCloudBacked();
            // Preferences are saved before the views and controls are rebuilt from the new mode.
            activity.savePreferences();
            activity.updateLicenseViews(license.mode().label + " - " + license.licenseName());
            activity.refreshModelSpinner();
            activity.rebuildControls();
            // dialog is null for the start-up re-check, so then there is nothing to dismiss.
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.setStatus(activity.COLOR_OK_GREEN, "Token verified");
            return;
        }
        // As the token dialog warns, a token that is not verified locks the app; the dialog stays open.
        activity.license = null;
        activity.mode = LicenseMode.LOCKED;
        activity.cloudMode = false;
        activity.savePreferences();
        activity.updateLicenseViews("Locked - token required");
        activity.rebuildControls();
        // getMessage may be null, in which case the status reads "Token refused: null".
        activity.setStatus(activity.COLOR_ERROR, "Token refused: " + error.getMessage());
    }
}
