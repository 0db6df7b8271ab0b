/*
 * Confirms a license lock: clears the saved token and the license, switches to LOCKED with cloud
 * mode off and saves that. It then redraws the license views and controls before closing the
 * dialog.
 */
package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cz.calvotia.novastar.MainActivity;

public final class LockConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public LockConfirmListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        mainActivity.tokenStore().setToken("");
        mainActivity.license = null;
        mainActivity.mode = LicenseMode.LOCKED;
        mainActivity.cloudMode = false;
        // Saving happens after every field has changed, so the stored state already reads LOCKED,
        // and rebuildControls then works from the same mode.
        mainActivity.savePreferences();
        mainActivity.updateLicenseViews("Locked - token required");
        mainActivity.rebuildControls();
        this.dialog.dismiss();
    }
}
