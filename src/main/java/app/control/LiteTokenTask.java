/*
 * Runs the Lite registration call on a worker thread and posts the outcome back to the UI thread.
 * Any exception is caught as a Failure, so a result is posted in every case.
 */
package app.control;

import android.app.AlertDialog;

import b.Failure;
import cz.calvotia.novastar.MainActivity;
import kotlin.text.StringsKt;

/**
 * Sends a Lite registration off the UI thread. The result and dialog go to ResultHandler in
 * mode 0.
 */
public final class LiteTokenTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String organization;
    public final String name;
    public final String email;
    public final String password;
    public final AlertDialog dialog;

    public LiteTokenTask(MainActivity activity, String url, String organization, String name, String email, String password, AlertDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.organization = organization;
        this.name = name;
        this.email = email;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Object result;
        try {
            // Blank covers both empty and whitespace-only input, so either one falls back to the
            // default URL.
            String serverUrl = StringsKt.isBlank(url) ? "https://cloud.example" : url;
            // falls back to the e-mail when no separate value was entered
            String account = StringsKt.isBlank(organization) ? email : organization;
            result = mainActivity.remoteClient.registerLite(serverUrl, account, name, email, password);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // The dialog from the listener is handed on here, so it is next used on the UI thread,
        // after the call has finished.
        mainActivity.handler.post(new ResultHandler(result, this.dialog, mainActivity, 0));
    }
}
