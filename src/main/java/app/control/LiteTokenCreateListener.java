/*
 * Checks the Lite token dialog fields on the UI thread. If they pass, it starts a LiteTokenTask on
 * the activity's executor with the cloud URL and the entered values. Otherwise it only shows an
 * error status and does not touch the dialog.
 */
package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

public final class LiteTokenCreateListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText companyField;
    public final EditText nameField;
    public final EditText emailField;
    public final EditText passwordField;

    public LiteTokenCreateListener(AlertDialog dialog, EditText companyField, EditText nameField, EditText emailField, EditText passwordField, MainActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.companyField = companyField;
        this.nameField = nameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View ownerView) {
        MainActivity mainActivity = this.activity;
        String company = ViewFactory.trimmedText(this.companyField);
        String name = ViewFactory.trimmedText(this.nameField);
        String email = ViewFactory.trimmedText(this.emailField);
        // The password is read as typed, without ViewFactory.trimmedText.
        String password = this.passwordField.getText().toString();
        // Passes when the e-mail contains an @ and the untrimmed password has 8 or more
        // characters. For example, "a@" with "1234567 " (trailing space) passes, because the space
        // counts.
        if (StringsKt.contains(email, "@", false) && password.length() >= 8) {
            EditText urlField = mainActivity.cloudUrlInput;
            // With no URL field, the default cloud URL is used. A field that is present but blank
            // gives a blank string, which LiteTokenTask replaces with the same default.
            String url = urlField != null ? ViewFactory.trimmedText(urlField) : "https://cloud.example";
            mainActivity.setStatus(mainActivity.COLOR_INFO, "Creating Lite token...");
            // The dialog travels with the task so the result handler can reach it after the
            // network call.
            mainActivity.executor.execute(new LiteTokenTask(mainActivity, url, company, name, email, password, this.dialog));
        } else {
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Valid e-mail and password min 8 chars required");
        }
    }
}
