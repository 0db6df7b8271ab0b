/*
 * Installed as the show listener of a dialog that holds company, name, email and password fields.
 * Once the dialog is visible, it replaces the positive button's handler with a
 * LiteTokenCreateListener that gets the same dialog, fields and activity.
 */
package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;

/**
 * Wires the positive button only once the dialog is shown, because AlertDialog.getButton returns
 * null before that.
 */
public final class LiteSignupListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    /**
     * The fields are kept as views, not strings, so the click handler reads what is typed at the
     * moment of the press rather than when the dialog opened.
     */
    public final EditText companyField;
    public final EditText nameField;
    public final EditText emailField;
    public final EditText passwordField;

    public LiteSignupListener(AlertDialog dialog, EditText companyField, EditText nameField, EditText emailField, EditText passwordField, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.companyField = companyField;
        this.nameField = nameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's own click listener skips AlertDialog's automatic dismiss. The
        // dialog stays open until the listener closes it.
        button.setOnClickListener(new LiteTokenCreateListener(this.dialog, this.companyField, this.nameField, this.emailField, this.passwordField, this.activity));
    }
}
