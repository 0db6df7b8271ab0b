/*
 * Performs one poll step of the event guard, driven from the activity's shared state. If the guard
 * is not active it does nothing. Once the guard's end time has passed, it clears the active flag
 * and reports completion. Otherwise it reads the current host and the model's port and hands a
 * ProcessorReadTask with selector 0 to the activity's executor. It does not reschedule itself.
 */
package app.control;

import android.widget.EditText;
import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GuardPollTask implements Runnable {
    public final MainActivity activity;

    public GuardPollTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An inactive guard makes the task a no-op, so a poll that is already queued can safely
        // fire after the guard is stopped.
        if (!this.activity.eventGuardActive) {
            return;
        }
        // Clearing eventGuardActive first makes any later poll return immediately.
        if (System.currentTimeMillis() >= this.activity.guardEndMs) {
            this.activity.eventGuardActive = false;
            MainActivity.refreshGuardStatus$default(this.activity, "Finished", 2);
            this.activity.setStatus(this.activity.COLOR_OK_GREEN, "Guard finished");
        } else {
            EditText hostInput = this.activity.hostInput;
            if (hostInput == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hostInput");
                throw null;
            }
            // The host is re-read from the input on every poll, so edits to the field apply to the
            // next check.
            String host = ViewFactory.trimmedText(hostInput);
            int port = this.activity.model.port;
            TextView statusView = this.activity.eventGuardStatus;
            // The status view may not exist yet; the check still runs without the text update.
            if (statusView != null) {
                statusView.setText("Guard check running...");
            }
            // The read runs on the executor rather than the current thread, with selector 0
            // choosing its work.
            this.activity.executor.execute(new ProcessorReadTask(this.activity, host, port, 0));
        }
    }
}
