package app.control;

import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posted during a scan to show the port being read. For example, port 3 shows "Scanning
 * P3...".
 */
public final class ScanProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final int port;

    public ScanProgressUpdater(MainActivity activity, int port) {
        this.activity = activity;
        this.port = port;
    }

    @Override
    public final void run() {
        TextView textView = this.activity.receivingCardsStatus;
        if (textView != null) {
            textView.setText("Scanning P" + this.port + "...");
        } else {
            // Throws if the view has not been created yet.
            Intrinsics.throwUninitializedPropertyAccessException("receivingCardsStatus");
            throw null;
        }
    }
}
