/*
 * Runnable that does one of two jobs, chosen by which constructor built it. Kind 0 applies a
 * finished readback to the activity: the first-card text, the brightness slider and label, the
 * Display, Input and Test pattern selections, and the processor status with any unread items. Kind
 * 1 sends a cloud command through the activity's remoteClient and posts the result, or a failure
 * wrapping what was thrown, to the activity's handler inside a ResponseHandler. The payload fields
 * are shared slots whose types depend on kind, and run casts them to match.
 */
package app.control;

import android.widget.ProgressBar;
import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

public final class UiUpdateTask implements Runnable {
    /**
     * 0 for applying a readback, 1 for sending a cloud command; only the two constructors set it.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Holds the readback for kind 0 and the cloud URL for kind 1.
     */
    public final Object payload1;
    /**
     * Holds a Ref whose element is the brightness level for kind 0, and the token for kind 1.
     */
    public final Serializable payload2;
    /**
     * Named settings for kind 0, read by key in run; the command payload for kind 1.
     */
    public final Map settings;
    /**
     * Status lines for kind 0, agent id for kind 1.
     */
    public final Object payload3;
    /**
     * Unread item names for kind 0, command type for kind 1.
     */
    public final Object payload4;

    public UiUpdateTask(MainActivity activity, FirstReceivingCardReadback first, Ref.ObjectRef brightnessRef, LinkedHashMap settings, ArrayList lines, ArrayList unread) {
        this.kind = 0;
        this.activity = activity;
        this.payload1 = first;
        this.payload2 = brightnessRef;
        this.settings = settings;
        this.payload3 = lines;
        this.payload4 = unread;
    }

    public UiUpdateTask(MainActivity activity, String cloudUrl, String token, String agentId, String type, Map payload) {
        this.kind = 1;
        this.activity = activity;
        this.payload1 = cloudUrl;
        this.payload2 = token;
        this.payload3 = agentId;
        this.payload4 = type;
        this.settings = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                FirstReceivingCardReadback readback = (FirstReceivingCardReadback) this.payload1;
                // A null readback gets fixed placeholder text instead of formatted output.
                mainActivity.firstReadbackText = readback != null ? MainActivity.formatFirstReadback(readback) : "First receiving card readback\nNo receiving card found";
                mainActivity.resetFirstReadback();
                // A null level leaves the slider and label untouched.
                Integer level = (Integer) ((Ref.ObjectRef) this.payload2).element;
                if (level != null) {
                    if (mainActivity.brightnessSlider != null) {
                        if (mainActivity.brightnessLabel != null) {
                            // The bounds run from brightnessMin to brightnessMin plus the slider's
                            // max, matching the slider's offset range.
                            int brightness = CollectionUtilsKt.coerceIn(level, mainActivity.brightnessMin, mainActivity.brightnessMin + mainActivity.brightnessSlider.getMax());
                            ProgressBar slider = mainActivity.brightnessSlider;
                            if (slider == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("brightnessSlider");
                                throw null;
                            }
                            // Progress is measured from brightnessMin; a brightness of 60 with
                            // brightnessMin 10 gives progress 50 and the label "60%".
                            slider.setProgress(brightness - mainActivity.brightnessMin);
                            TextView label = mainActivity.brightnessLabel;
                            if (label == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("brightnessLabel");
                                throw null;
                            }
                            label.setText(brightness + "%");
                        }
                    }
                }
                String display = (String) this.settings.get("Display");
                if (display != null) {
                    mainActivity.applySelection("Display", display);
                }
                String input = (String) this.settings.get("Input");
                if (input != null) {
                    mainActivity.applySelection("Input", input);
                }
                // The layer input also goes to the Input group, with a "Layer 1 - " prefix; it is
                // applied after "Input", so when both keys are present it is applied last.
                String layerInput = (String) this.settings.get("Input L1");
                if (layerInput != null) {
                    mainActivity.applySelection("Input", "Layer 1 - ".concat(layerInput));
                }
                String testPattern = (String) this.settings.get("Test pattern");
                if (testPattern != null) {
                    mainActivity.applySelection("Test pattern", testPattern);
                }
                List lines = (List) this.payload3;
                // A limit of -1 means joinToString does not truncate, so every line is shown.
                if (!lines.isEmpty()) {
                    TextView status = mainActivity.processorStatus;
                    if (status != null) {
                        status.setText(CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null));
                        mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Status loaded");
                    } else {
                        // throwUninitializedPropertyAccessException always throws, so a missing
                        // status view ends the task here.
                        Intrinsics.throwUninitializedPropertyAccessException("processorStatus");
                    }
                } else {
                    TextView status = mainActivity.processorStatus;
                    if (status != null) {
                        status.setText("No readable status from processor");
                        mainActivity.setStatus(mainActivity.COLOR_ERROR, "Read failed");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("processorStatus");
                    }
                }
                List unread = (List) this.payload4;
                if (!unread.isEmpty()) {
                    // Unread names are appended only after a successful read; after a failed read
                    // the status text stays as the failure message.
                    if (!lines.isEmpty()) {
                        TextView status = mainActivity.processorStatus;
                        if (status != null) {
                            status.append("\nUnread: ".concat(CollectionsKt.joinToString(unread, ", ", "", "", -1, "...", null)));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("processorStatus");
                            throw null;
                        }
                    }
                    return;
                }
                return;
            default:
                Object result;
                // Catching Throwable keeps any failure from escaping run, and passes it on as a
                // failure result instead.
                try {
                    result = this.activity.remoteClient.sendCloudCommand((String) this.payload1, (String) this.payload2, (String) this.payload3, (String) this.payload4, this.settings);
                } catch (Throwable thrown) {
                    result = new b.Failure(thrown);
                }
                // Both success and failure are handed to ResponseHandler with kind 1 on the
                // activity's handler.
                this.activity.handler.post(new ResponseHandler(result, this.activity, 1));
                return;
        }
    }
}
