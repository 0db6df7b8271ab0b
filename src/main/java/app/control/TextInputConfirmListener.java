package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Positive-button handler for the grid input dialog. The dialog is passed on so the activity
 * decides whether to close it.
 */
public final class TextInputConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText inputField;
    public final AlertDialog dialog;

    public TextInputConfirmListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.inputField = editText;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Leading and trailing whitespace is dropped before the activity matches the input.
        String obj = StringsKt.trim(this.inputField.getText().toString()).toString();
        this.activity.applyToken(obj, this.dialog);
    }
}
