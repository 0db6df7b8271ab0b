/*
 * Runs on the UI thread after a guard scan and turns a GuardSnapshot and ReceivingCardScan into
 * MainActivity state. Both branches store the config readback, the card list and the missing-probe
 * count, then refresh the card and config screens. Only the lock branch records the baseline port
 * counts and fingerprint, the watched signals and the guard end, and starts the guard timer. The
 * failure branch clears all of these and marks the guard as alerted.
 */
package app.control;

import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Applies a baseline lock attempt on the UI thread. It locks only when port counts exist, no card
 * is hot, a config fingerprint exists and no signal is missing. Otherwise it clears the guard
 * state and shows the first reason that failed.
 */
public final class GuardStateUpdater implements Runnable {
    /**
     * Per-port card counts from the scan. An empty map means no cards were found, and it blocks
     * the lock.
     */
    public final SortedMap portCounts;
    public final boolean hotCard;
    public final String fingerprint;
    public final boolean signalMissing;
    public final MainActivity activity;
    /**
     * Supplies the config readback and the input state, meaning the selected input and the signal
     * inputs, that are recorded when the lock succeeds.
     */
    public final GuardSnapshot snapshot;
    public final ReceivingCardScan scan;

    public GuardStateUpdater(TreeMap portCounts, boolean hotCard, String fingerprint, boolean signalMissing, MainActivity activity, GuardSnapshot snapshot, ReceivingCardScan scan) {
        this.portCounts = portCounts;
        this.hotCard = hotCard;
        this.fingerprint = fingerprint;
        this.signalMissing = signalMissing;
        this.activity = activity;
        this.snapshot = snapshot;
        this.scan = scan;
    }

    @Override
    public final void run() {
        String reason;
        MainActivity mainActivity = this.activity;
        if (!portCounts.isEmpty() && !hotCard && fingerprint != null && !signalMissing) {
            mainActivity.baselineSummary = portCounts;
            mainActivity.baselineFingerprint = fingerprint;
            mainActivity.activeConfigSummary = MainActivity.configShortSummary(snapshot.config);
            GuardInputState input = snapshot.input;
            mainActivity.activeInputLabel = input.selectedInput;
            mainActivity.watchedSignals = input.signalInputs;
            mainActivity.guardAlert = false;
            mainActivity.eventGuardActive = true;
            // guardEndMs is stored here before updateGuardTimer is called below.
            mainActivity.guardEndMs = mainActivity.computeGuardEnd();
            // configReadback is assigned inside the call, so the summary and the stored readback
            // come from the same object.
            mainActivity.configScreenText = MainActivity.configSummary(mainActivity.configReadback = snapshot.config, scan.cards());
            // missingProbes is taken from the scan's misses value before the cards text is
            // formatted.
            mainActivity.receivingCardsText = mainActivity.receivingCardsSummary(mainActivity.receivingCards = scan.cards(), mainActivity.missingProbes = scan.misses());
            mainActivity.refreshReceivingCards();
            mainActivity.refreshConfigScreen();
            MainActivity.refreshGuardStatus$default(mainActivity, null, 3);
            mainActivity.updateGuardTimer();
            mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Guard locked");
        } else {
            mainActivity.eventGuardActive = false;
            mainActivity.baselineSummary = MapsKt.emptyMap();
            mainActivity.baselineFingerprint = null;
            mainActivity.activeConfigSummary = "--";
            mainActivity.activeInputLabel = null;
            mainActivity.watchedSignals = CollectionsKt.emptyList();
            // Every failed attempt sets guardAlert and empties the baseline, so no baseline from
            // an earlier lock survives a failure.
            mainActivity.guardAlert = true;
            mainActivity.configScreenText = MainActivity.configSummary(mainActivity.configReadback = snapshot.config, scan.cards());
            List cards = scan.cards();
            mainActivity.receivingCards = cards;
            int selected = mainActivity.missingProbes = scan.misses();
            // Unlike the lock branch, an empty card list here gets the fixed ALERT text instead of
            // a summary.
            mainActivity.receivingCardsText = cards.isEmpty() ? "Receiving cards status: ALERT\nNo receiving cards found" : mainActivity.receivingCardsSummary(cards, selected);
            mainActivity.refreshReceivingCards();
            mainActivity.refreshConfigScreen();
            TextView textView = mainActivity.eventGuardStatus;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eventGuardStatus");
                throw null;
            }
            // Reasons are checked in a fixed order and only the first match is shown. With no
            // cards and a missing signal, for example, the text names only the missing cards.
            if (portCounts.isEmpty()) {
                reason = "Cannot lock baseline\nNo receiving cards found";
            } else if (fingerprint == null) {
                reason = "Cannot lock baseline\nConfig screen readback failed";
            } else if (signalMissing) {
                String selectedInput = snapshot.input.selectedInput;
                reason = "Cannot lock baseline\nNo signal on selected input: ".concat(selectedInput != null ? selectedInput : "--");
            } else {
                // Reached only when every other check passed and hotCard was true.
                reason = "Cannot lock baseline\nTemperature alert present";
            }
            textView.setText(reason);
            // The status box is turned red here, separately from the error colour of the status
            // bar set next.
            textView.setBackground(mainActivity.inputBackground(MainActivity.COLOR_RED));
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Baseline failed");
        }
    }
}
