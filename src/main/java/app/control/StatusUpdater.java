package app.control;

import cz.calvotia.novastar.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Applies one guard check to the activity. It stores the snapshot and card scan, recomputes the
 * alert flag, and shows a status line plus a "Now:" summary.
 */
public final class StatusUpdater implements Runnable {

    public final GuardSnapshot snapshot;

    public final ReceivingCardScan cardState;

    public final List receivingCards;

    public final List alertCards;

    /**
     * A null value counts as an alert ("config screen unreadable"). A normal result requires it to
     * be non-null.
     */
    public final String configError;

    public final boolean configChanged;

    public final boolean inputChanged;

    public final boolean signalMissing;

    public final List missingSignals;

    public final SortedMap portStates;

    public final MainActivity activity;

    public StatusUpdater(MainActivity activity, GuardSnapshot snapshot, ReceivingCardScan cardState, ArrayList receivingCards, ArrayList alertCards, String configError, boolean configChanged, boolean inputChanged, boolean signalMissing, ArrayList missingSignals, TreeMap portStates) {
        this.activity = activity;
        this.snapshot = snapshot;
        this.cardState = cardState;
        this.receivingCards = receivingCards;
        this.alertCards = alertCards;
        this.configError = configError;
        this.configChanged = configChanged;
        this.inputChanged = inputChanged;
        this.signalMissing = signalMissing;
        this.missingSignals = missingSignals;
        this.portStates = portStates;
    }

    @Override
    public final void run() {
        GuardSnapshot snapshot = this.snapshot;
        MainActivity mainActivity = this.activity;
        mainActivity.configReadback = snapshot.config;
        ReceivingCardScan scan = this.cardState;
        List cards = scan.cards();
        mainActivity.receivingCards = cards;
        mainActivity.missingProbes = scan.misses();

        // An empty card list shows fixed alert text instead of a card description.
        mainActivity.receivingCardsText = (cards.isEmpty() ? "Receiving cards status: ALERT\nNo receiving cards found" : mainActivity.receivingCardsSummary(cards, scan.misses()));
        mainActivity.refreshReceivingCards();
        mainActivity.configScreenText = MainActivity.configSummary(snapshot.config, cards);
        mainActivity.refreshConfigScreen();
        Collection receiving = this.receivingCards;
        Collection alerts = this.alertCards;
        String screen = this.configError;
        boolean configChanged = this.configChanged;
        boolean inputChanged = this.inputChanged;
        boolean signalMissing = this.signalMissing;
        Collection missing = this.missingSignals;
        String readError = snapshot.configError;
        GuardInputState input = snapshot.input;
        // Alert is false only when every check passes: no scan error, at least one card, receiving
        // and alert lists empty, no read error, screen text present, nothing changed, no missing
        // signal, no input error. The double negations mean "is empty".
        boolean alert = !(scan.error() == null && !cards.isEmpty() && !!receiving.isEmpty() && !!alerts.isEmpty() && readError == null && screen != null && !configChanged && !inputChanged && !signalMissing && !!missing.isEmpty() && input.error == null);
        mainActivity.guardAlert = alert;
        String status;
        // Only the first failing check is reported. Every alert condition has a branch, so "Last
        // check NORMAL" appears only when alert is false. Temperature comes last, so any other
        // cause takes precedence.
        if (scan.error() != null) {
            status = "Scan error: ".concat(scan.error());
        } else if (cards.isEmpty()) {
            status = "ALERT: no receiving cards";
        } else if (!receiving.isEmpty()) {
            status = "ALERT: ".concat(CollectionsKt.joinToString(receiving, ", ", "", "", -1, "...", null));
        } else if (readError != null) {
            status = "ALERT: config read failed: ".concat(readError);
        } else if (screen == null) {
            status = "ALERT: config screen unreadable";
        } else if (configChanged) {
            status = "ALERT: config screen changed";
        } else if (inputChanged) {
            // A null previous input is shown as "--".
            String previous = mainActivity.activeInputLabel == null ? "--" : mainActivity.activeInputLabel;
            String current = input.selectedInput;
            status = "ALERT: input changed " + previous + " -> " + (current == null ? "--" : input.selectedInput);
        } else if (signalMissing) {
            String current = input.selectedInput;
            status = "ALERT: no signal on selected input " + (current == null ? "--" : input.selectedInput);
        } else if (!missing.isEmpty()) {
            status = "ALERT: signal missing " + CollectionsKt.joinToString(missing, ", ", "", "", -1, "...", null);
        } else if (input.error != null) {
            status = "ALERT: input read failed: " + input.error;
        } else if (!alerts.isEmpty()) {
            status = "ALERT: temperature > 80 C";
        } else {
            status = "Last check NORMAL";
        }

        Map ports = this.portStates;
        String portText = ports.isEmpty() ? "--" : MainActivity.formatCounts(ports);
        String selected = input.selectedInput;
        if (selected == null) {
            selected = "--";
        }

        mainActivity.refreshGuardStatus(status + "\n" + ("Now: ports " + portText + " | config " + MainActivity.configShortSummary(snapshot.config) + " | input " + selected + " | signal " + (StringsKt.isBlank(CollectionsKt.joinToString(input.signalInputs, ", ", "", "", -1, "...", null)) ? "--" : CollectionsKt.joinToString(input.signalInputs, ", ", "", "", -1, "...", null))), alert);
        MainActivity activity = this.activity;
        // Colour and text follow the same alert flag as the message above.
        activity.setStatus((alert ? activity.COLOR_ERROR : activity.COLOR_OK_GREEN), (alert ? "Guard alert" : "Guard normal"));
        // Called last, after every field and view update above has been applied.
        activity.updateGuardTimer();
    }
}
