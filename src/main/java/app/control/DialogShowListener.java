/*
 * Wires the dialog's buttons once it is shown, since AlertDialog.getButton returns them only after
 * show. The positive button gets a TextInputConfirmListener for the token field. The neutral
 * button gets a ButtonClickListener in mode 1, which opens the clear-token confirmation. Setting
 * these listeners on the buttons replaces the builder's handlers, so pressing either button does
 * not close the dialog by itself.
 */
package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText tokenField;
    public final MainActivity activity;

    public DialogShowListener(AlertDialog dialog, EditText tokenField, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.tokenField = tokenField;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new TextInputConfirmListener(dialog, tokenField, activity));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ButtonClickListener(activity, dialog, 1));
    }
}
