package app.control;

import android.widget.EditText;
import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * One tick of the guard loop. It does nothing once the guard is stopped.
 */
public final class GuardPollTask implements Runnable {
    public final MainActivity activity;

    public GuardPollTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        if (!this.activity.guardRunning) {
            return;
        }
        // The deadline is compared with wall-clock time. Reaching it stops the guard instead of
        // starting another check.
        if (System.currentTimeMillis() >= this.activity.guardDeadline) {
            this.activity.guardRunning = false;
            MainActivity.nodeHost(this.activity, "Finished", 2);
            this.activity.showStatus(this.activity.resultView, "Guard finished");
        } else {
            EditText hostInput = this.activity.hostInput;
            if (hostInput == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hostInput");
                throw null;
            }
            String host = ViewFactory.readText(hostInput);
            // The port always comes from the selected controller type's default, never from user
            // input.
            int port = this.activity.controllerType.defaultPort;
            TextView statusView = this.activity.guardStatusView;
            // A missing status view is tolerated here, while a missing hostInput throws.
            if (statusView != null) {
                statusView.setText("Guard check running...");
            }
            // The check runs on the executor, so network work stays off the thread running this
            // task.
            this.activity.executor.execute(new BackgroundTask(this.activity, host, port, 0));
        }
    }
}
