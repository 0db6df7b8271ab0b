/*
 * Checks the contact e-mail typed into the upgrade dialog. If it passes, a RegistrationTask is
 * started on the activity executor with the server URL, the stored token, the chosen option and
 * the form fields. The address passes only when it contains "@" and the text after the first "@"
 * contains "."; otherwise an error status is set and nothing is sent.
 */
package app.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.calvotia.novastar.MainActivity;

import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpgradeClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public final List options;

    public final Spinner optionSpinner;

    public final EditText nameField;

    public final EditText emailField;

    public final EditText noteField;

    public final MainActivity activity;

    public UpgradeClickListener(AlertDialog dialog, EditText nameField, EditText emailField, EditText noteField, Spinner optionSpinner, MainActivity activity, List options) {
        this.activity = activity;
        this.dialog = dialog;
        this.options = options;
        this.optionSpinner = optionSpinner;
        this.nameField = nameField;
        this.emailField = emailField;
        this.noteField = noteField;
    }

    @Override
    public final void onClick(View view) {
        String domain;
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNull(dialog);
        MainActivity activity = this.activity;
        // The address checked and sent as the contact e-mail comes from emailField.
        String email = ViewFactory.trimmedText(this.emailField);
        if (StringsKt.contains(email, "@", false)) {
            int at = StringsKt.indexOf(email, "@", 0, false);
            if (at == -1) {
                domain = "";
            } else {
                String substring = email.substring(at + 1, email.length());
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                domain = substring;
            }
            if (StringsKt.contains(domain, ".", false)) {
                int position = this.optionSpinner.getSelectedItemPosition();
                // A position outside 0..size-1, such as Spinner's -1 for no selection, uses
                // CollectionsKt.first(options) instead. The option sent is that pair's first value.
                String option = (String) ((Pair) (position >= 0 && position < options.size() ? options.get(position) : CollectionsKt.first(options))).getFirst();
                EditText serverField = activity.cloudUrlInput;
                // When there is no cloudUrlInput view, a fixed default server URL is used.
                String server = serverField != null ? ViewFactory.trimmedText(serverField) : "https://cloud.service.example";
                String token = activity.tokenStore().getToken();
                activity.setStatus(activity.COLOR_INFO, "Sending upgrade request...");
                // nameField and noteField are passed as views, while the e-mail goes as the
                // already trimmed string.
                RegistrationTask task = new RegistrationTask(activity, server, token, option, this.nameField, email, this.noteField, dialog);
                activity.executor.execute(task);
                return;
            }
        }
        // Reached for any address without "@", or without a "." after the first "@".
        activity.setStatus(activity.COLOR_ERROR, "Valid contact e-mail required");
    }
}
