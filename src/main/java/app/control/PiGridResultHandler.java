/*
 * Handles the outcome of a Pi grid switch on the UI thread. On success it records or clears the
 * return input and the serviceGridActive flag, saves them, shows the sent hex and schedules
 * ActivityTask mode 1 after 750 ms. On failure it falls back to switching the VX input alone
 * through switchToServiceGridInput.
 */
package app.control;

import b.Result;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class PiGridResultHandler implements Runnable {
    public final Object result;
    public final boolean enable;
    public final MainActivity activity;
    /**
     * Filled by the caller with the input index to return to. It is read only when enable is true.
     */
    public final ObjectRef returnIndex;
    public final String label;

    public PiGridResultHandler(Object result, boolean enable, MainActivity activity, ObjectRef returnIndex, String label) {
        this.result = result;
        this.enable = enable;
        this.activity = activity;
        this.returnIndex = returnIndex;
        this.label = label;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        if (Result.exceptionOrNull(result) == null) {
            // The cast depends on every non-failure result being a SendResult.
            SendResult sendResult = (SendResult) result;
            if (enable) {
                // The return index may be null, but serviceGridActive is still set to true.
                mainActivity.returnSourceIndex = (Integer) this.returnIndex.element;
                mainActivity.serviceGridActive = true;
            } else {
                mainActivity.returnSourceIndex = null;
                mainActivity.serviceGridActive = false;
            }
            mainActivity.savePreferences();
            mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, sendResult.hex);
            mainActivity.handler.postDelayed(new ActivityTask(mainActivity, 1), 750L);
        } else {
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Pi grid failed, trying VX input only...");
            // The same label and enable flag are passed on, so the fallback makes the same on or
            // off switch.
            mainActivity.switchToServiceGridInput(this.label, enable);
        }
    }
}
