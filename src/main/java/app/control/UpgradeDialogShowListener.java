package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.calvotia.novastar.MainActivity;

import java.util.List;

/**
 * Installs the positive-button handler once the dialog is shown, since AlertDialog buttons exist
 * only after show. The dialog then closes only if UpgradeClickListener closes it.
 */
public final class UpgradeDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final List cards;
    public final Spinner cardSpinner;
    public final EditText emailField;
    public final EditText urlField;
    public final EditText tokenField;

    public UpgradeDialogShowListener(AlertDialog alertDialog, EditText emailField, EditText urlField, EditText tokenField, Spinner spinner, MainActivity mainActivity, List list) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.cards = list;
        this.cardSpinner = spinner;
        this.emailField = emailField;
        this.urlField = urlField;
        this.tokenField = tokenField;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = MainActivity.COLOR_BLUE;
        AlertDialog dialog = this.dialog;
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        MainActivity mainActivity = this.activity;
        List list = this.cards;
        Spinner spinner = this.cardSpinner;
        // The three fields are passed in constructor order: email, url, token.
        button.setOnClickListener(new UpgradeClickListener(dialog, this.emailField, this.urlField, this.tokenField, spinner, mainActivity, list));
    }
}
