package app.control;

import b.Result;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Handles the Pi grid send result on the UI thread.
 */
public final class PiGridResultHandler implements Runnable {
    public final Object result;
    public final boolean withGuard;
    public final MainActivity activity;
    public final ObjectRef readback;
    public final String label;

    public PiGridResultHandler(Object obj, boolean z, MainActivity mainActivity2, ObjectRef integerRef, String str) {
        this.result = obj;
        this.withGuard = z;
        this.activity = mainActivity2;
        this.readback = integerRef;
        this.label = str;
    }

    @Override
    public final void run() {
        Object obj = this.result;
        Throwable ex2 = Result.exceptionOrNull(obj);
        boolean z2 = this.withGuard;
        MainActivity mainActivity3 = this.activity;
        if (ex2 == null) {
            SendResult sendResult = (SendResult) obj;
            if (z2) {
                // The readback may be null, but hasPreviousInput is still set to true.
                mainActivity3.returnSourceIndex = (Integer) this.readback.element;
                mainActivity3.serviceGridActive = true;
            } else {
                mainActivity3.returnSourceIndex = null;
                mainActivity3.serviceGridActive = false;
            }
            mainActivity3.savePreferences();
            mainActivity3.setStatus(mainActivity3.COLOR_OK_GREEN, sendResult.hex);
            // The follow-up task runs 750 ms later.
            mainActivity3.handler.postDelayed(new ActivityTask(mainActivity3, 1), 750L);
        } else {
            mainActivity3.setStatus(mainActivity3.COLOR_ERROR, "Pi grid failed, trying VX input only...");
            // On failure, falls back to sending only the VX input, with the same label and guard
            // flag.
            mainActivity3.switchToServiceGridInput(this.label, z2);
        }
    }
}
