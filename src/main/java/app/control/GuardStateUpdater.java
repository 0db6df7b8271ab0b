package app.control;

import android.view.View;
import android.widget.TextView;

import c.EmptyList;
import c.EmptyMap;
import cz.calvotia.novastar.MainActivity;
import l.Intrinsics;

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
    public final ScanResult inputState;

    public GuardStateUpdater(TreeMap treeMap, boolean z, String str, boolean z2, MainActivity mainActivity2, GuardSnapshot guardSelection, ScanResult scanResult) {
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
        ScanResult sVar2 = this.inputState;
        if (!empty && !this.locked && str != null && !z) {
            mainActivity.readbacks = sortedMap;
            mainActivity.baseline = str;
            mainActivity.configSummary = MainActivity.formatConfig(guardSnapshot.config);
            InputStatus input = guardSnapshot.input;
            mainActivity.selectedInput = input.selectedInput;
            mainActivity.signalInputs = input.signalInputs;
            mainActivity.signalMissing = false;
            mainActivity.locked = true;
            mainActivity.lockedSummary = mainActivity.computeGuardSummary();
            mainActivity.configStatus = MainActivity.formatConfigStatus(mainActivity.config = guardSnapshot.config, sVar2.cards);
            // selectedCard is taken from the scan's misses value before the cards text is
            // formatted.
            mainActivity.receivingCardsStatusText = mainActivity.formatReceivingCards(mainActivity.cards = sVar2.cards, mainActivity.selectedCard = sVar2.misses);
            mainActivity.refreshGuardViews();
            mainActivity.refreshSettingsViews();
            MainActivity.applyGuardState$default(mainActivity, null, 3);
            // The guard is scheduled only when the lock succeeds.
            mainActivity.scheduleGuardStart();
            mainActivity.setStatus(mainActivity.statusSuccess, "Guard locked");
        } else {
            // After a failed lock the config and card list from the scan are still stored.
            mainActivity.locked = false;
            mainActivity.readbacks = EmptyMap.INSTANCE;
            mainActivity.baseline = null;
            String placeholder = "--";
            mainActivity.configSummary = "--";
            mainActivity.selectedInput = null;
            mainActivity.signalInputs = EmptyList.INSTANCE;
            mainActivity.signalMissing = true;
            mainActivity.configStatus = MainActivity.formatConfigStatus(mainActivity.config = guardSnapshot.config, sVar2.cards);
            List cards = sVar2.cards;
            mainActivity.cards = cards;
            int selected = mainActivity.selectedCard = sVar2.misses;
            // An empty card list shows the ALERT text instead of a formatted list.
            mainActivity.receivingCardsStatusText = cards.isEmpty() ? "Receiving cards status: ALERT\nNo receiving cards found" : mainActivity.formatReceivingCards(cards, selected);
            mainActivity.refreshGuardViews();
            mainActivity.refreshSettingsViews();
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
            textView2.setBackground(mainActivity.createStatusBackground(MainActivity.COLOR_RED));
            mainActivity.setStatus(mainActivity.statusError, "Baseline failed");
        }
    }
}
