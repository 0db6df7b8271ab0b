package app.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final MainActivity activity;

    public DialogShowListener(AlertDialog dialog, EditText editText, MainActivity mainActivity) {
        this.dialog = dialog;
        this.activity = mainActivity;
        this.input = editText;
    }

    /**
     * Buttons are wired here because AlertDialog creates them only once shown. Replacing their
     * click listeners stops the dialog from dismissing itself on those buttons.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = MainActivity.COLOR_BLUE;
        AlertDialog dialog = this.dialog;
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final MainActivity mainActivity = this.activity;
        final EditText editText = this.input;
        button.setOnClickListener(new TextInputConfirmListener(dialog, editText, mainActivity));
        // Mode 1 of ButtonClickListener asks for confirmation before clearing the token.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ButtonClickListener(this.activity, dialog, 1));
    }
}
