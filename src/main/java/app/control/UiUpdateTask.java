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

/**
 * The constructor fixes the mode. Kind 0 applies a readback to the activity's views. Kind 1 sends
 * a cloud command and posts the outcome to the activity's handler.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object payload1;
    public final Serializable payload2;
    public final Map settings;
    public final Object payload3;
    public final Object payload4;

    public UiUpdateTask(MainActivity activity, FirstReceivingCardReadback firstReceivingCardReadback, Ref.ObjectRef brightnessRef, LinkedHashMap linkedHashMap, ArrayList arrayList, ArrayList arrayList2) {
        this.kind = 0;
        this.activity = activity;
        this.payload1 = firstReceivingCardReadback;
        this.payload2 = brightnessRef;
        this.settings = linkedHashMap;
        this.payload3 = arrayList;
        this.payload4 = arrayList2;
    }

    public UiUpdateTask(MainActivity activity, String str, String str2, String str3, String str4, Map map) {
        this.kind = 1;
        this.activity = activity;
        this.payload1 = str;
        this.payload2 = str2;
        this.payload3 = str3;
        this.payload4 = str4;
        this.settings = map;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                FirstReceivingCardReadback readback = (FirstReceivingCardReadback) this.payload1;
                // A null readback shows fixed "no card" text instead.
                mainActivity.firstReadbackText = readback != null ? MainActivity.formatFirstReadback(readback) : "First receiving card readback\nNo receiving card found";
                mainActivity.resetFirstReadback();
                Integer level = (Integer) ((Ref.ObjectRef) this.payload2).element;
                if (level != null) {
                    int intValue = level.intValue();
                    if (mainActivity.brightnessSlider != null) {
                        if (mainActivity.brightnessLabel != null) {
                            // Slider progress is an offset from brightnessMin. With min 10 and max
                            // 90 the range is 10..100, so a level of 120 shows "100%" with
                            // progress 90.
                            int brightness = CollectionUtilsKt.coerceIn(intValue, mainActivity.brightnessMin, mainActivity.brightnessMin + mainActivity.brightnessSlider.getMax());
                            ProgressBar slider = mainActivity.brightnessSlider;
                            if (slider == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("brightnessSlider");
                                throw null;
                            }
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
                String str = (String) this.settings.get("Display");
                if (str != null) {
                    mainActivity.applySelection("Display", str);
                }
                String str2 = (String) this.settings.get("Input");
                if (str2 != null) {
                    mainActivity.applySelection("Input", str2);
                }
                String str3 = (String) this.settings.get("Input L1");
                if (str3 != null) {
                    // This runs after "Input", so when both are present the layer value is the one
                    // applied last.
                    mainActivity.applySelection("Input", "Layer 1 - ".concat(str3));
                }
                String str4 = (String) this.settings.get("Test pattern");
                if (str4 != null) {
                    mainActivity.applySelection("Test pattern", str4);
                }
                List list = (List) this.payload3;
                // An empty status list counts as a failed read and sets the error status.
                if (!list.isEmpty()) {
                    TextView status = mainActivity.processorStatus;
                    if (status != null) {
                        status.setText(CollectionsKt.joinToString(list, "\n", "", "", -1, "...", null));
                        mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Status loaded");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("processorStatus");
                    }
                } else {
                    TextView status2 = mainActivity.processorStatus;
                    if (status2 != null) {
                        status2.setText("No readable status from processor");
                        mainActivity.setStatus(mainActivity.COLOR_ERROR, "Read failed");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("processorStatus");
                    }
                }
                List list2 = (List) this.payload4;
                // Unread items are appended only when some status was read. After a failure the
                // failure text stands alone.
                if (!list2.isEmpty()) {
                    if (!list.isEmpty()) {
                        TextView status3 = mainActivity.processorStatus;
                        if (status3 != null) {
                            status3.append("\nUnread: ".concat(CollectionsKt.joinToString(list2, ", ", "", "", -1, "...", null)));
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
                Map map = this.settings;
                Object result;
                // Any Throwable is wrapped into the result, so the handler always receives either
                // the response or the failure.
                try {
                    result = this.activity.remoteClient.sendCloudCommand((String) this.payload1, (String) this.payload2, (String) this.payload3, (String) this.payload4, map);
                } catch (Throwable th) {
                    result = new b.Failure(th);
                }
                this.activity.handler.post(new ResponseHandler(result, this.activity, 1));
                return;
        }
    }
}
