package app.control;

import b.Result;
import cz.calvotia.novastar.MainActivity;

/**
 * Shows the outcome of a send on the UI thread. Mode 0 expects a SendResult, and other modes
 * expect a Number.
 */
public final class SendResultHandler implements Runnable {
    public final int mode;
    public final Object result;
    public final MainActivity activity;
    public final String label;

    public SendResultHandler(Object obj, MainActivity mainActivity2, String str, int i) {
        this.mode = i;
        this.result = obj;
        this.activity = mainActivity2;
        this.label = str;
    }

    @Override
    public final void run() {
        String str;
        int i = this.mode;
        Object obj = this.result;
        MainActivity mainActivity = this.activity;
        String str2 = this.label;
        Throwable ex2 = Result.exceptionOrNull(obj);
        if (ex2 == null) {
            switch (i) {
                case 0:
                    SendResult sendResult = (SendResult) obj;
                    mainActivity.savePreferences();
                    str = "Sent " + str2;
                    mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, str);
                    break;
                default:
                    ((Number) obj).intValue();
                    str = "Sent " + str2;
                    mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, str);
                    break;
            }
        } else {
            // The text comes from getMessage, which may be null.
            str = "Failed: " + ex2.getMessage();
            mainActivity.setStatus(mainActivity.COLOR_ERROR, str);
        }
    }
}
