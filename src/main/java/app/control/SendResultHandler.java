/*
 * Reports a send outcome on the UI thread. A Failure shows its message as an error, and anything
 * else shows "Sent" plus the label. Mode 0 also saves preferences first; every other mode only
 * sets the status.
 */
package app.control;

import b.Result;
import cz.calvotia.novastar.MainActivity;

public final class SendResultHandler implements Runnable {
    public final int mode;
    public final Object result;
    public final MainActivity activity;
    public final String label;

    public SendResultHandler(Object result, MainActivity activity, String label, int mode) {
        this.mode = mode;
        this.result = result;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Throwable error = Result.exceptionOrNull(result);
        if (error == null) {
            switch (mode) {
                case 0:
                    mainActivity.savePreferences();
                    mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Sent " + label);
                    break;
                default:
                    mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Sent " + label);
                    break;
            }
        } else {
            // A null exception message appears as "Failed: null" through string concatenation.
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Failed: " + error.getMessage());
        }
    }
}
