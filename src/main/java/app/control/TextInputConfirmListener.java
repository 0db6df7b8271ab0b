package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Positive-button handler for the token dialog. The dialog is passed on so the activity
 * decides whether to close it.
 */
public final class TextInputConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText tokenField;
    public final AlertDialog dialog;

    public TextInputConfirmListener(AlertDialog dialog, EditText tokenField, MainActivity activity) {
        this.activity = activity;
        this.tokenField = tokenField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Leading and trailing whitespace is dropped before the activity verifies the token.
        String token = StringsKt.trim(this.tokenField.getText().toString()).toString();
        this.activity.applyToken(token, this.dialog);
    }
}
