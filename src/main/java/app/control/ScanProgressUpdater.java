package app.control;

import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posted during a scan to show the card being read. For example, cardIndex 3 shows "Scanning
 * P3...".
 */
public final class ScanProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final int cardIndex;

    public ScanProgressUpdater(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.cardIndex = i;
    }

    @Override
    public final void run() {
        TextView textView = this.activity.receivingCardsStatus;
        if (textView != null) {
            textView.setText("Scanning P" + this.cardIndex + "...");
        } else {
            // Throws if the view has not been created yet.
            Intrinsics.throwUninitializedPropertyAccessException("receivingCardsStatus");
            throw null;
        }
    }
}
