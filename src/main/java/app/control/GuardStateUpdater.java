package app.control;

import android.view.View;
import android.widget.TextView;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Applies a baseline lock attempt on the UI thread. It locks only when readbacks exist, locked is
 * false, a baseline string exists and no signal is missing. Otherwise it clears the guard state
 * and shows the first reason that failed.
 */
public final class GuardStateUpdater implements Runnable {
    public final SortedMap readbacks;
    public final boolean locked;
    public final String baseline;
    public final boolean signalMissing;
    public final MainActivity activity;
    public final GuardSnapshot selection;
    public final ReceivingCardScan inputState;

    public GuardStateUpdater(TreeMap treeMap, boolean z, String str, boolean z2, MainActivity mainActivity2, GuardSnapshot guardSelection, ReceivingCardScan scanResult) {
        this.readbacks = treeMap;
        this.locked = z;
        this.baseline = str;
        this.signalMissing = z2;
        this.activity = mainActivity2;
        this.selection = guardSelection;
        this.inputState = scanResult;
    }

    @Override
    public final void run() {
        String string;
        Map sortedMap = this.readbacks;
        boolean empty = sortedMap.isEmpty();
        String str = this.baseline;
        boolean z = this.signalMissing;
        MainActivity mainActivity = this.activity;
        GuardSnapshot guardSnapshot = this.selection;
        ReceivingCardScan sVar2 = this.inputState;
        if (!empty && !this.locked && str != null && !z) {
            mainActivity.baselineSummary = sortedMap;
            mainActivity.statusText = str;
            mainActivity.activeConfigSummary = MainActivity.configShortSummary(guardSnapshot.config);
            GuardInputState input = guardSnapshot.input;
            mainActivity.activeInputLabel = input.selectedInput;
            mainActivity.watchedSignals = input.signalInputs;
            mainActivity.guardAlert = false;
            mainActivity.eventGuardActive = true;
            mainActivity.guardEndMs = mainActivity.computeGuardEnd();
            mainActivity.configScreenText = MainActivity.configSummary(mainActivity.configReadback = guardSnapshot.config, sVar2.cards());
            // selectedCard is taken from the scan's misses value before the cards text is
            // formatted.
            mainActivity.receivingCardsText = mainActivity.receivingCardsSummary(mainActivity.receivingCards = sVar2.cards(), mainActivity.missingProbes = sVar2.misses());
            mainActivity.refreshReceivingCards();
            mainActivity.refreshConfigScreen();
            MainActivity.refreshGuardStatus$default(mainActivity, null, 3);
            // The guard is scheduled only when the lock succeeds.
            mainActivity.updateGuardTimer();
            mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Guard locked");
        } else {
            // After a failed lock the config and card list from the scan are still stored.
            mainActivity.eventGuardActive = false;
            mainActivity.baselineSummary = MapsKt.emptyMap();
            mainActivity.statusText = null;
            String placeholder = "--";
            mainActivity.activeConfigSummary = "--";
            mainActivity.activeInputLabel = null;
            mainActivity.watchedSignals = EmptyList.INSTANCE;
            mainActivity.guardAlert = true;
            mainActivity.configScreenText = MainActivity.configSummary(mainActivity.configReadback = guardSnapshot.config, sVar2.cards());
            List cards = sVar2.cards();
            mainActivity.receivingCards = cards;
            int selected = mainActivity.missingProbes = sVar2.misses();
            // An empty card list shows the ALERT text instead of a formatted list.
            mainActivity.receivingCardsText = cards.isEmpty() ? "Receiving cards status: ALERT\nNo receiving cards found" : mainActivity.receivingCardsSummary(cards, selected);
            mainActivity.refreshReceivingCards();
            mainActivity.refreshConfigScreen();
            TextView textView = mainActivity.eventGuardStatus;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eventGuardStatus");
                throw null;
            }
            // The checks run in the same order as the lock condition, so only the first failing
            // reason is shown.
            if (sortedMap.isEmpty()) {
                string = "Cannot lock baseline\nNo receiving cards found";
            } else if (str == null) {
                string = "Cannot lock baseline\nConfig screen readback failed";
            } else if (z) {
                String t = guardSnapshot.input.selectedInput;
                // A missing selected input name is shown as "--".
                string = "Cannot lock baseline\nNo signal on selected input: ".concat(t != null ? t : placeholder);
            } else {
                // Reached only when every other check passed and this.locked was true.
                string = "Cannot lock baseline\nTemperature alert present";
            }
            textView.setText(string);
            View textView2 = mainActivity.eventGuardStatus;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eventGuardStatus");
                throw null;
            }
            textView2.setBackground(mainActivity.inputBackground(MainActivity.COLOR_RED));
            mainActivity.setStatus(mainActivity.COLOR_ERROR, "Baseline failed");
        }
    }
}
