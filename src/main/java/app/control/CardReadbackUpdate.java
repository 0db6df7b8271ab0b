/*
 * Carries a UI update from background work onto the UI thread, choosing by mode between restyling
 * one Button and applying a receiving-card readback to the shared MainActivity state. In the list
 * mode it writes receivingCards, missingProbes, firstReadbackText and receivingCardsText before
 * calling the activity's refresh methods, so those refreshes read the new values. An empty list is
 * treated as a failed read: the status text switches to ALERT and the status bar shows an error.
 */
package app.control;

import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Posted to the UI thread. Mode 0 restyles the Button held in payload. Any other mode treats
 * payload as a list of ReceivingCardMonitor.
 */
public final class CardReadbackUpdate implements Runnable {
    // 0 restyles a button, otherwise applies a receiving card list
    public final int mode;
    /**
     * Untyped: it is a Button in mode 0 and a List of ReceivingCardMonitor otherwise, and a
     * mismatch fails with ClassCastException inside run.
     */
    public final Object payload;
    public final MainActivity activity;
    public final int value;

    /**
     * In mode 0, value goes to buttonStateList. In the list mode it is stored as missingProbes.
     */
    public CardReadbackUpdate(Object payload, MainActivity activity, int value, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                {
                    StateListDrawable drawable = mainActivity.buttonStateList(value, false);
                    Button button = (Button) payload;
                    button.setBackground(drawable);
                    button.setTextColor(mainActivity.TEXT_PRIMARY);
                    return;
                }
            default:
                {
                    List list = (List) payload;
                    // The empty branch writes the alert text straight into receivingCardsStatus
                    // instead of calling refreshReceivingCards, and it does not refresh the config
                    // screen.
                    if (list.isEmpty()) {
                        mainActivity.receivingCards = CollectionsKt.emptyList();
                        mainActivity.missingProbes = value;
                        mainActivity.firstReadbackText = "First receiving card readback\nNo receiving card found";
                        mainActivity.resetFirstReadback();
                        mainActivity.receivingCardsText = "Receiving cards status: ALERT\nNo receiving cards found";
                        TextView textView = mainActivity.receivingCardsStatus;
                        // receivingCardsStatus must be set before this runs; if it is still null,
                        // the call throws UninitializedPropertyAccessException naming that field.
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("receivingCardsStatus");
                            throw null;
                        }
                        textView.setText("Receiving cards status: ALERT\nNo receiving cards found");
                        mainActivity.setStatus(mainActivity.COLOR_ERROR, "Cards read failed");
                    } else {
                        mainActivity.receivingCards = list;
                        mainActivity.missingProbes = value;
                        // Only the first card in the list feeds the first-readback text. The
                        // trailing null is passed as the last constructor argument of
                        // FirstReceivingCardReadback.
                        ReceivingCardMonitor first = (ReceivingCardMonitor) CollectionsKt.first(list);
                        mainActivity.firstReadbackText = MainActivity.formatFirstReadback(new FirstReceivingCardReadback(first.port(), first.card(), first.temperature(), first.voltage(), null));
                        mainActivity.resetFirstReadback();
                        // The summary uses the same value stored as missingProbes above, so the
                        // text and the field agree.
                        mainActivity.receivingCardsText = mainActivity.receivingCardsSummary(list, value);
                        mainActivity.refreshReceivingCards();
                        mainActivity.refreshConfigScreen();
                        mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Cards loaded");
                    }
                    return;
                }
        }
    }
}
