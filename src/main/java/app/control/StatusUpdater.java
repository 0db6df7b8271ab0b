/*
 * Applies one guard check result to the activity. It stores the config readback and the
 * receiving-card scan on the activity and refreshes the card and config panels. It then derives
 * one alert flag from all check inputs and picks one status line by a fixed priority. The guard
 * status text gets a second "Now:" line covering ports, config, input and signals. Finally the
 * status colour is set and updateGuardTimer is called.
 */
package app.control;

import cz.calvotia.novastar.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class StatusUpdater implements Runnable {

    public final GuardSnapshot snapshot;

    public final ReceivingCardScan scan;

    /**
     * Entries are joined with ", " into the status line. Any entry makes the check an alert.
     */
    public final List portsShort;

    /**
     * Only whether this list is empty matters. Any entry raises an alert with the fixed
     * temperature message.
     */
    public final List hotCards;

    /**
     * The current config fingerprint. A null value counts as an alert ("config screen
     * unreadable"). A normal result requires it to be non-null.
     */
    public final String fingerprint;

    public final boolean configChanged;

    public final boolean inputChanged;

    public final boolean signalMissing;

    /**
     * Joined into the "signal missing" status. Any entry raises an alert.
     */
    public final List signalsLost;

    /**
     * Printed through formatCounts on the "Now:" line, or as "--" when empty.
     */
    public final SortedMap portCounts;

    public final MainActivity activity;

    public StatusUpdater(MainActivity activity, GuardSnapshot snapshot, ReceivingCardScan scan, ArrayList portsShort, ArrayList hotCards, String fingerprint, boolean configChanged, boolean inputChanged, boolean signalMissing, ArrayList signalsLost, TreeMap portCounts) {
        this.activity = activity;
        this.snapshot = snapshot;
        this.scan = scan;
        this.portsShort = portsShort;
        this.hotCards = hotCards;
        this.fingerprint = fingerprint;
        this.configChanged = configChanged;
        this.inputChanged = inputChanged;
        this.signalMissing = signalMissing;
        this.signalsLost = signalsLost;
        this.portCounts = portCounts;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.configReadback = snapshot.config;
        List cards = scan.cards();
        mainActivity.receivingCards = cards;
        mainActivity.missingProbes = scan.misses();

        // An empty card list replaces the summary with a fixed ALERT text instead of calling
        // receivingCardsSummary.
        mainActivity.receivingCardsText = (cards.isEmpty() ? "Receiving cards status: ALERT\nNo receiving cards found" : mainActivity.receivingCardsSummary(cards, scan.misses()));
        mainActivity.refreshReceivingCards();
        mainActivity.configScreenText = MainActivity.configSummary(snapshot.config, cards);
        mainActivity.refreshConfigScreen();
        String readError = snapshot.configError;
        GuardInputState input = snapshot.input;
        // Alert is false only when every check passes: no scan error, at least one card, no port
        // short of cards and no hot card, no read error, a fingerprint present, nothing changed, no
        // missing signal, no input error.
        boolean alert = !(scan.error() == null && !cards.isEmpty() && portsShort.isEmpty() && hotCards.isEmpty() && readError == null && fingerprint != null && !configChanged && !inputChanged && !signalMissing && signalsLost.isEmpty() && input.error == null);
        mainActivity.guardAlert = alert;
        // The first matching case wins. A scan error hides every later alert, and hot cards are
        // reported only when nothing else is wrong, even though the alert flag weighs all inputs
        // equally.
        String status;
        if (scan.error() != null) {
            status = "Scan error: ".concat(scan.error());
        } else if (cards.isEmpty()) {
            status = "ALERT: no receiving cards";
        } else if (!portsShort.isEmpty()) {
            status = "ALERT: ".concat(CollectionsKt.joinToString(portsShort, ", ", "", "", -1, "...", null));
        } else if (readError != null) {
            status = "ALERT: config read failed: ".concat(readError);
        } else if (fingerprint == null) {
            status = "ALERT: config screen unreadable";
        } else if (configChanged) {
            status = "ALERT: config screen changed";
        } else if (inputChanged) {
            // A null label on either side prints as "--". For example, no previous label and
            // selected input "2" gives "ALERT: input changed -- -> 2".
            String previous = mainActivity.activeInputLabel == null ? "--" : mainActivity.activeInputLabel;
            String current = input.selectedInput;
            status = "ALERT: input changed " + previous + " -> " + (current == null ? "--" : input.selectedInput);
        } else if (signalMissing) {
            String current = input.selectedInput;
            status = "ALERT: no signal on selected input " + (current == null ? "--" : input.selectedInput);
        } else if (!signalsLost.isEmpty()) {
            status = "ALERT: signal missing " + CollectionsKt.joinToString(signalsLost, ", ", "", "", -1, "...", null);
        } else if (input.error != null) {
            status = "ALERT: input read failed: " + input.error;
        } else if (!hotCards.isEmpty()) {
            status = "ALERT: temperature > 80 C";
        } else {
            status = "Last check NORMAL";
        }

        String portText = portCounts.isEmpty() ? "--" : MainActivity.formatCounts(portCounts);
        String selected = input.selectedInput;
        if (selected == null) {
            selected = "--";
        }

        // signalInputs is joined twice, once to test for blank and once to print, so an empty list
        // shows "--".
        mainActivity.refreshGuardStatus(status + "\n" + ("Now: ports " + portText + " | config " + MainActivity.configShortSummary(snapshot.config) + " | input " + selected + " | signal " + (StringsKt.isBlank(CollectionsKt.joinToString(input.signalInputs, ", ", "", "", -1, "...", null)) ? "--" : CollectionsKt.joinToString(input.signalInputs, ", ", "", "", -1, "...", null))), alert);
        // The colour and short status follow the same alert flag that was passed to the guard
        // panel.
        mainActivity.setStatus((alert ? mainActivity.COLOR_ERROR : mainActivity.COLOR_OK_GREEN), (alert ? "Guard alert" : "Guard normal"));
        mainActivity.updateGuardTimer();
    }
}
