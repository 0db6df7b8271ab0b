/*
 * Hooks the upgrade dialog's positive button once the dialog is shown, handing every stored field
 * to a new UpgradeClickListener. The listener is set on the button itself, so it replaces the
 * builder's handler. A click therefore no longer closes the dialog by default, and
 * UpgradeClickListener decides what happens.
 */
package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.calvotia.novastar.MainActivity;

import java.util.List;

public final class UpgradeDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final List options;
    public final Spinner optionSpinner;
    public final EditText nameField;
    public final EditText emailField;
    public final EditText noteField;

    /**
     * The parameter order matches UpgradeClickListener's constructor, so the same values pass
     * straight through.
     */
    public UpgradeDialogShowListener(AlertDialog dialog, EditText nameField, EditText emailField, EditText noteField, Spinner optionSpinner, MainActivity activity, List options) {
        this.dialog = dialog;
        this.activity = activity;
        this.options = options;
        this.optionSpinner = optionSpinner;
        this.nameField = nameField;
        this.emailField = emailField;
        this.noteField = noteField;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // getButton returns the button only after the dialog has been shown, which is why this
        // wiring runs in onShow.
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The three fields are passed in constructor order: name, e-mail, note.
        button.setOnClickListener(new UpgradeClickListener(dialog, nameField, emailField, noteField, optionSpinner, activity, options));
    }
}
