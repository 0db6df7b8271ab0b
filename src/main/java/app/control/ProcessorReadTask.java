/*
 * Runs one blocking read against the processor at host and port off the UI thread and hands the
 * result to the UI through activity.handler. Kinds 1, 2 and 4 have their own branches; every other
 * kind, 0 and 3 included, goes through readConfigScreen and per-port card counts. Kind 3 posts
 * those counts to GuardStateUpdater as the baseline, while the rest compare them against
 * activity.baselineSummary, baselineFingerprint, activeInputLabel and watchedSignals. The guard
 * check therefore reports changes relative to whatever those fields hold.
 */
package app.control;

import b.Failure;
import cz.calvotia.novastar.MainActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * One processor read on the executor; kind picks it: 0 guard check, 1 config screen, 2 receiving
 * cards, 3 lock baseline, 4 status. Each kind posts its result to the activity's handler.
 */
public final class ProcessorReadTask implements Runnable {
    public final MainActivity activity;
    public final String host;
    public final int port;
    public final int kind;

    public ProcessorReadTask(MainActivity activity, String host, int port, int kind) {
        this.activity = activity;
        this.host = host;
        this.port = port;
        this.kind = kind;
    }

    /** Cards whose temperature reads above 80 C, the alert threshold of the summaries. */
    private static ArrayList hotCards(List cards) {
        ArrayList hot = new ArrayList<>();
        for (Object card : cards) {
            // The test is strictly greater, so a temperature parsed as 80.0 is not hot, while 80.5
            // is.
            if (MainActivity.parseNumber(((ReceivingCardMonitor) card).temperature()) > 80.0) {
                hot.add(card);
            }
        }
        return hot;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        switch (kind) {
            case 1: {
                Object result;
                try {
                    // A throw from this read, or while building the triple, is wrapped in Failure
                    // as well, so ResponseHandler gets exactly one result whether the read worked
                    // or not.
                    GuardSnapshot snapshot = activity.readConfigScreen(port, host);
                    // A config read that failed is handed on as the failure it is.
                    result = snapshot.configError != null ? new Failure(new IllegalStateException(snapshot.configError))
                            : new Triple(snapshot.config, snapshot.scan, snapshot.input);
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // Posting through activity.handler moves the result to that handler's thread
                // before any view is touched.
                activity.handler.post(new ResponseHandler(result, activity, 3));
                return;
            }
            case 2: {
                // scanReceivingCards is given a ScreenActionHandler for the activity, and the
                // scan's cards and misses travel together to CardReadbackUpdate in one post.
                ReceivingCardScan scan = activity.scanReceivingCards(host, port, new ScreenActionHandler(activity, 26));
                activity.handler.post(new CardReadbackUpdate(scan.cards(), activity, scan.misses(), 1));
                return;
            }
            case 4: {
                // LinkedHashMap keeps settings in the order getInfoFields returns them, which
                // matches the order of lines.
                LinkedHashMap settings = new LinkedHashMap<>();
                ArrayList lines = new ArrayList<>();
                ArrayList unread = new ArrayList<>();
                for (Object item : DisplayCommands.getInfoFields(activity.model)) {
                    InfoField field = (InfoField) item;
                    String value;
                    try {
                        // Each field is asked separately with a 1200 timeout argument. A parser
                        // that returns null and a failed exchange or parse both end in unread, so
                        // one bad field does not stop the rest.
                        value = (String) field.parser.invoke(activity.remoteClient.exchange(host, port, field.request, 1200).data(), activity.model);
                    } catch (Throwable e) {
                        value = null;
                    }
                    if (value != null) {
                        lines.add(field.label + ": " + value);
                        settings.put(field.label, value);
                    } else {
                        unread.add(field.label);
                    }
                }
                // Read after all the fields; brightness stays null when readFirstReceivingCard
                // returns null.
                FirstReceivingCardReadback first = activity.readFirstReceivingCard(port, host);
                // A Kotlin Ref.ObjectRef wraps the value, so UiUpdateTask receives a holder rather
                // than the bare value.
                Ref.ObjectRef brightness = new Ref.ObjectRef();
                brightness.element = first != null ? first.brightnessPercent : null;
                activity.handler.post(new UiUpdateTask(activity, first, brightness, settings, lines, unread));
                return;
            }
            default:
                break;
        }
        GuardSnapshot snapshot = activity.readConfigScreen(port, host);
        ReceivingCardScan scan = snapshot.scan;
        // Cards are grouped and counted through CardsByPort and eachCount; the TreeMap orders the
        // counts by port key.
        TreeMap portCounts = new TreeMap<>(CollectionUtilsKt.eachCount(new CardsByPort(scan.cards(), kind)));
        String fingerprint = MainActivity.configFingerprint(snapshot.config);
        // Only an explicit false counts as missing; a null selectedHasSignal does not raise it.
        boolean signalMissing = Boolean.FALSE.equals(snapshot.input.selectedHasSignal);
        if (kind == 3) {
            activity.handler.post(new GuardStateUpdater(portCounts, !hotCards(scan.cards()).isEmpty(), fingerprint, signalMissing,
                    activity, snapshot, scan));
            return;
        }
        // Guard check: each port whose card count fell below the baseline, e.g. "P2 3/4".
        ArrayList portsShort = new ArrayList<>();
        for (Object item : activity.baselineSummary.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            int expected = ((Number) entry.getValue()).intValue();
            Integer found = (Integer) portCounts.get(entry.getKey());
            // A baseline port with no cards now counts as 0, so a baseline of 4 with none found
            // gives "P2 0/4". Ports at or above their baseline, or absent from it, are not
            // reported.
            int current = found != null ? found : 0;
            if (current < expected) {
                portsShort.add("P" + entry.getKey() + " " + current + "/" + expected);
            }
        }
        ArrayList signalsLost = new ArrayList<>();
        for (Object signal : activity.watchedSignals) {
            // A watched signal is lost when it no longer appears in signalInputs; signals that
            // appear newly are ignored.
            if (!snapshot.input.signalInputs.contains(signal)) {
                signalsLost.add(signal);
            }
        }
        // areEqual treats two nulls as equal, so a null fingerprint against a null baseline counts
        // as no change.
        boolean configChanged = !Intrinsics.areEqual(fingerprint, activity.baselineFingerprint);
        boolean inputChanged = !Intrinsics.areEqual(snapshot.input.selectedInput, activity.activeInputLabel);
        // Everything the guard view shows arrives in this one post, built from the same snapshot
        // and scan.
        activity.handler.post(new StatusUpdater(activity, snapshot, scan, portsShort, hotCards(scan.cards()), fingerprint, configChanged,
                inputChanged, signalMissing, signalsLost, portCounts));
    }
}
