package app.control;

import android.app.AlertDialog;
import android.os.Build;
import android.widget.EditText;

import b.Failure;
import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Sends an upgrade request off the UI thread, with the device manufacturer, model and current
 * license mode name. The result goes to ResultHandler in mode 1.
 */
public final class RegistrationTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String token;
    public final String targetLicenseType;
    public final EditText nameField;
    public final String email;
    public final EditText noteField;
    public final AlertDialog dialog;

    public RegistrationTask(MainActivity activity, String url, String token, String targetLicenseType, EditText nameField, String email, EditText noteField, AlertDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.token = token;
        this.targetLicenseType = targetLicenseType;
        this.nameField = nameField;
        this.email = email;
        this.noteField = noteField;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Object result;
        try {
            // A blank URL falls back to the default. The two fields are trimmed, while the
            // e-mail is passed unchanged.
            result = mainActivity.remoteClient.requestUpgrade(StringsKt.isBlank(url) ? "https://cloud.example" : url, token, targetLicenseType,
                    StringsKt.trim(nameField.getText().toString()).toString(), email, StringsKt.trim(noteField.getText().toString()).toString(),
                    Build.MANUFACTURER + " " + Build.MODEL, mainActivity.mode.name());
        } catch (Throwable e) {
            result = new Failure(e);
        }
        mainActivity.handler.post(new ResultHandler(result, this.dialog, mainActivity, 1));
    }
}
