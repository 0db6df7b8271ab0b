package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Checks the form and starts Lite token creation on the executor. On bad input the dialog stays
 * open with an error status.
 */
public final class LiteTokenCreateListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText nameField;
    public final EditText companyField;
    public final EditText emailField;
    public final EditText passwordField;

    public LiteTokenCreateListener(AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.nameField = editText;
        this.companyField = editText2;
        this.emailField = editText3;
        this.passwordField = editText4;
    }

    @Override
    public final void onClick(View ownerView) {
        AlertDialog d = this.dialog;
        MainActivity mainActivity = this.activity;
        String obj3 = ViewFactory.trimmedText(this.nameField);
        String obj2 = ViewFactory.trimmedText(this.companyField);
        String obj = ViewFactory.trimmedText(this.emailField);
        // The password is read as typed, without InputUtils.readText.
        String string = this.passwordField.getText().toString();
        // The only checks are an "@" in the e-mail and a password of at least 8 characters.
        if (StringsKt.contains(obj, "@", false) && string.length() >= 8) {
            EditText editText5 = mainActivity.cloudUrlInput;
            // The default URL is used only when the field does not exist. A blank field is passed
            // on, and LiteTokenTask replaces it.
            String url = editText5 != null ? ViewFactory.trimmedText(editText5) : "https://cloud.example";
            mainActivity.setStatus(mainActivity.COLOR_INFO, "Creating Lite token...");
            // The dialog goes to the task so the result handler can close it.
            mainActivity.executor.execute(new LiteTokenTask(mainActivity, url, obj3, obj2, obj, string, d));
        } else {
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Valid e-mail and password min 8 chars required");
        }
    }
}
