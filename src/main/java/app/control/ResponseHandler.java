/*
 * Applies the outcome of background work to MainActivity, with the handling chosen by kind. Each
 * branch first asks Result.exceptionOrNull whether the payload is a failure. It then shows either
 * a green status with the value or an error status with the exception message. Kind 3 also stores
 * a config-screen readback and a receiving-card scan in activity fields, refreshes their views and
 * may start an AsyncCommandTask on the activity's executor. The default kind shows a Service Grid
 * message and schedules a status read 450 ms later.
 */
package app.control;

import android.widget.EditText;

import cz.calvotia.novastar.MainActivity;
import java.util.List;
import b.Result;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResponseHandler implements Runnable {
    /**
     * Kind 0 reports grid preparation, 1 cloud queueing, 2 and 4 sends, and 3 a config readback;
     * any other value is handled as a Service Grid result.
     */
    private final int kind;

    /**
     * Either a failure recognised by Result.exceptionOrNull or the success value, whose type
     * depends on kind: SendResult for 2 and 4, a Triple for 3, and a String for the default.
     */
    private final Object payload;

    private final MainActivity activity;

    public ResponseHandler(Object payload, MainActivity activity, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        Object result = this.payload;
        switch (this.kind) {
            case 0: {
                if (Result.exceptionOrNull(result) == null) {
                    // Both outcomes use the green colour; a failure only changes the wording.
                    activity.setStatus(activity.COLOR_OK_GREEN, "Config loaded, grid prepared");
                } else {
                    activity.setStatus(activity.COLOR_OK_GREEN, "Config loaded, Pi grid prepare skipped");
                }
                return;
            }
            case 1: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    activity.setStatus(activity.COLOR_OK_GREEN, "Cloud queued");
                } else {
                    String message = "Cloud failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
            case 2: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    String info = "Sent " + ((SendResult) result).hex;
                    activity.setStatus(activity.COLOR_OK_GREEN, info);
                } else {
                    String message = "Failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
            case 3: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    // The first element is the config readback and the second the receiving-card
                    // scan; the third is not read here.
                    Triple readback = (Triple) result;
                    ConfigScreenReadback config = (ConfigScreenReadback) readback.component1();
                    ReceivingCardScan cards = (ReceivingCardScan) readback.component2();
                    activity.configReadback = config;
                    List cardList = activity.receivingCards = cards.cards();
                    int misses = activity.missingProbes = cards.misses();
                    // An empty card list shows a fixed ALERT text instead of the summary, whose
                    // output also depends on the miss count.
                    activity.receivingCardsText = cardList.isEmpty()
                            ? "Receiving cards status: ALERT\nNo receiving cards found"
                            : activity.receivingCardsSummary(cards.cards(), misses);
                    activity.refreshReceivingCards();
                    activity.configScreenText = MainActivity.configSummary(config, cards.cards());
                    activity.refreshConfigScreen();
                    // only a readback with a complete window can be used to prepare the grid
                    if (Intrinsics.areEqual(config.status, "ERROR") || config.windowX == null
                            || config.windowY == null || config.windowWidth == null || config.windowHeight == null) {
                        config = null;
                    }
                    // Grid preparation needs a complete readback, non-cloud mode, one of the three
                    // listed controller models, and a non-blank node host and processor IP; any
                    // unmet condition falls through to the plain Config loaded status.
                    if (config != null && !activity.cloudMode) {
                        ControllerModel model = activity.model;
                        if (model == ControllerModel.VX1000 || model == ControllerModel.VX600
                                || model == ControllerModel.MCTRL4K) {
                            EditText nodeHostField = activity.serviceGridNodeHost;
                            // Without a node host field the saved node host is used. Without a
                            // processor IP field the IP is empty, which blocks preparation.
                            String nodeHost = nodeHostField != null ? ViewFactory.trimmedText(nodeHostField) : activity.serviceGridHost;
                            EditText hostField = activity.hostInput;
                            String processorHost = hostField != null ? ViewFactory.trimmedText(hostField) : "";
                            if (!StringsKt.isBlank(nodeHost) && !StringsKt.isBlank(processorHost)) {
                                // The pair gives columns first and rows second; both are passed to
                                // the task together with the readback.
                                Pair clusterSize = activity.readClusterSize();
                                int columns = ((Number) clusterSize.getFirst()).intValue();
                                int rows = ((Number) clusterSize.getSecond()).intValue();
                                int sourceIndex = activity.serviceGridSourceIndex;
                                String sourceName = DisplayCommands.getSourceName(activity.model, sourceIndex);
                                // The node host actually used is saved before the task starts.
                                activity.serviceGridHost = nodeHost;
                                activity.savePreferences();
                                activity.setStatus(activity.COLOR_INFO, "Config loaded, preparing grid on Pi...");
                                AsyncCommandTask task = new AsyncCommandTask(activity, nodeHost, processorHost, sourceIndex,
                                        sourceName, columns, rows, config);
                                activity.executor.execute(task);
                                // Returning here skips the plain Config loaded status, so the
                                // preparing message stays shown.
                                return;
                            }
                        }
                    }
                    activity.setStatus(activity.COLOR_OK_GREEN, "Config loaded");
                } else {
                    // On failure an ERROR readback carrying the exception message replaces the
                    // stored one, so no earlier window data remains in the field.
                    activity.configReadback = new ConfigScreenReadback("ERROR", null, null, null, null, null, null,
                            null, null, null, error.getMessage(), 2046);
                    activity.configScreenText = "Config screen\nERROR: " + error.getMessage();
                    activity.refreshConfigScreen();
                    activity.setStatus(activity.COLOR_ERROR, "Config failed");
                }
                return;
            }
            case 4: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    // Kind 4 reports the byte count, where kind 2 reports the hex text of the same
                    // SendResult type.
                    String info = "Sent " + ((SendResult) result).bytesSent + " bytes";
                    activity.setStatus(activity.COLOR_OK_GREEN, info);
                } else {
                    String message = "Failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
            default: {
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    String message = (String) result;
                    activity.setStatus(activity.COLOR_OK_GREEN, message);
                    // After a Service Grid success, ActivityTask kind 0 re-reads the status 450 ms
                    // later through the activity's handler.
                    activity.handler.postDelayed(new ActivityTask(activity, 0), 450L);
                } else {
                    String message = "Service Grid failed: " + error.getMessage();
                    activity.setStatus(activity.COLOR_ERROR, message);
                }
                return;
            }
        }
    }
}
