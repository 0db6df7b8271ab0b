package app.control;

import android.app.AlertDialog;
import android.os.Build;
import android.widget.EditText;

import b.Failure;
import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Sends an upgrade request off the UI thread, with the device manufacturer, model and current
 * license mode name. The result goes to TokenResultHandler in mode 1.
 */
public final class RegistrationTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String name;
    public final String alias;
    public final EditText emailField;
    public final String passwordText;
    public final EditText confirmField;
    public final AlertDialog dialog;

    public RegistrationTask(MainActivity mainActivity, String str, String str2, String str3, EditText editText, String str4, EditText editText2, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.url = str;
        this.name = str2;
        this.alias = str3;
        this.emailField = editText;
        this.passwordText = str4;
        this.confirmField = editText2;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String str = this.url;
        String str2 = this.name;
        String str3 = this.alias;
        EditText editText = this.emailField;
        String str4 = this.passwordText;
        EditText editText2 = this.confirmField;
        Object result2;
        try {
            // A blank URL falls back to the default. The two fields are trimmed, while the
            // password is passed unchanged.
            result2 = mainActivity.remoteClient.requestUpgrade(StringsKt.isBlank(str) ? "https://cloud.example" : str, str2, str3,
                    StringsKt.trim(editText.getText().toString()).toString(), str4, StringsKt.trim(editText2.getText().toString()).toString(),
                    Build.MANUFACTURER + " " + Build.MODEL, mainActivity.mode.name());
        } catch (Throwable e) {
            result2 = new Failure(e);
        }
        mainActivity.handler.post(new ResultHandler(result2, this.dialog, mainActivity, 1));
    }
}
