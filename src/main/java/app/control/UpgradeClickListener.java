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

    public final List cards;

    public final Spinner cardSpinner;

    public final EditText emailField;

    public final EditText urlField;

    public final EditText tokenField;

    public final MainActivity activity;

    public UpgradeClickListener(AlertDialog alertDialog, EditText emailField, EditText urlField, EditText tokenField, Spinner spinner, MainActivity mainActivity, List list) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.cards = list;
        this.cardSpinner = spinner;
        this.emailField = emailField;
        this.urlField = urlField;
        this.tokenField = tokenField;
    }

    @Override
    public final void onClick(View view) {
        String domain;
        int i = MainActivity.COLOR_BLUE;
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNull(dialog);
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // The address checked and sent as the contact e-mail comes from urlField.
        String email = ViewFactory.trimmedText(this.urlField);
        if (StringsKt.contains(email, "@", false)) {
            // domain is the text after the '@' at index at. An index of -1 leaves domain empty.
            int at = StringsKt.indexOf(email, "@", 0, false);
            if (at == -1) {
                domain = "";
            } else {
                String substring = email.substring(at + 1, email.length());
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                domain = substring;
            }
            if (StringsKt.contains(domain, ".", false)) {
                int position = this.cardSpinner.getSelectedItemPosition();
                List options = this.cards;
                // A position outside 0..size-1, such as Spinner's -1 for no selection, uses
                // CollectionsKt.first(options) instead. The option sent is that pair's first value.
                String option = (String) ((Pair) (position >= 0 && position < options.size() ? options.get(position) : CollectionsKt.first(options))).getFirst();
                EditText serverField = mainActivity.cloudUrlInput;
                // Without a server field, the built-in default server is used.
                String server = serverField != null ? ViewFactory.trimmedText(serverField) : "https://cloud.service.example";
                String deviceId = mainActivity.tokenStore().getToken();
                mainActivity.setStatus(mainActivity.COLOR_INFO, "Sending upgrade request...");
                RegistrationTask task = new RegistrationTask(mainActivity, server, deviceId, option, this.emailField, email, this.tokenField, dialog);
                // The request runs on the executor after the busy status is set.
                mainActivity.executor.execute(task);
                return;
            }
        }
        // Every rejected input ends here. The dialog is not dismissed, so the entry can be
        // corrected.
        mainActivity.setStatus(mainActivity.COLOR_ERROR, "Valid contact e-mail required");
    }
}
