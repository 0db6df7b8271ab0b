package app.control;

import android.app.AlertDialog;

import b.Failure;
import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Sends a Lite registration off the UI thread. The result and dialog go to TokenResultHandler in
 * mode 0.
 */
public final class LiteTokenTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String alternateEmail;
    public final String name;
    public final String email;
    public final String password;
    public final AlertDialog dialog;

    public LiteTokenTask(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.url = str;
        this.alternateEmail = str2;
        this.name = str3;
        this.email = str4;
        this.password = str5;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String str = this.url;
        String str2 = this.alternateEmail;
        String str3 = this.name;
        String str4 = this.password;
        Object result2;
        try {
            // A blank URL falls back to the default.
            String serverUrl = StringsKt.isBlank(str) ? "https://cloud.example" : str;
            // falls back to the e-mail when no separate value was entered
            String account = StringsKt.isBlank(str2) ? this.email : str2;
            result2 = mainActivity.remoteClient.registerLite(serverUrl, account, str3, this.email, str4);
        } catch (Throwable e) {
            // Any Throwable becomes a Failure, so the handler always runs and can report it.
            result2 = new Failure(e);
        }
        mainActivity.handler.post(new ResultHandler(result2, this.dialog, mainActivity, 0));
    }
}
