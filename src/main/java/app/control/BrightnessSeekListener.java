/*
 * Turns brightness slider movement into a label update and, on release, one brightness command.
 * While dragging, only the activity's brightness label changes. When the touch ends, the percent
 * is stored in the activity and sent by one of three routes: a queued cloud command in cloud mode,
 * a JSON request for H-series or REST-API models, or a raw byte frame with an appended checksum
 * for the remaining models.
 */
package app.control;

import android.widget.SeekBar;
import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;

import java.util.Collections;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    /**
     * Added to the slider's progress to get the percent, so a slider starting at 0 can still
     * represent a non-zero minimum; offset 10 with progress 40 gives 50.
     */
    public final int brightnessOffset;

    public BrightnessSeekListener(MainActivity activity, int brightnessOffset) {
        this.activity = activity;
        this.brightnessOffset = brightnessOffset;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView label = this.activity.brightnessLabel;
        // The label is a late-initialised activity property, and reading it before it is set
        // throws instead of silently skipping the update.
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("brightnessLabel");
            throw null;
        }
        label.setText(this.brightnessOffset + progress + "%");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Map payload;
        int progress;
        // A null seek bar is treated as progress 0, so the percent sent is just the offset.
        if (seekBar != null) {
            progress = seekBar.getProgress();
        } else {
            progress = 0;
        }
        int percent = this.brightnessOffset + progress;
        // Stores the unclamped sum; only the device-bound values further down are clamped to
        // 0..100.
        this.activity.pendingValue = percent;
        if (this.activity.cloudMode) {
            payload = Collections.singletonMap("percent", String.valueOf(percent));
            Intrinsics.checkNotNullExpressionValue(payload, "singletonMap(...)");
            this.activity.queueCloudCommand("Brightness " + percent + "%", "set_brightness", payload);
        } else {
            if (this.activity.model.isHSeries()) {
                String label = "Brightness " + percent + "%";
                // H-series devices take the clamped percent in an open-API JSON body addressed to
                // screen 0 and device 0.
                this.activity.sendApiRequest(label, DisplayCommands.openApiRequest("/open/api/screen/writeBrightness", "{\"screenId\":0,\"deviceId\":0,\"brightness\":" + CollectionUtilsKt.coerceIn(percent, 0, 100) + "}"));
            } else {
                if (this.activity.model.usesRestApi()) {
                    String label = "Brightness " + percent + "%";
                    int brightness = CollectionUtilsKt.coerceIn(percent, 0, 100);
                    // An empty screenIdList is sent with the clamped brightness; for example
                    // percent 120 is sent as 100.
                    this.activity.sendApiRequest(label, new ApiRequest("PUT", "/api/v1/screen/brightness", "{\"screenIdList\":[],\"brightness\":" + brightness + "}", false, 24));
                } else {
                    String label = "Brightness " + percent + "%";
                    byte zero = (byte) 0;
                    // Maps the clamped percent onto a 0..255 scale, so 100 gives 255 and 0 gives
                    // 0.
                    int displayBrightness = CollectionUtilsKt.roundToInt(((double) (CollectionUtilsKt.coerceIn(percent, 0, 100) * 255)) / 100.0d);
                    byte[] payloadPart = new byte[]{(byte) 85, (byte) 170, (byte) 0, zero, (byte) 254, (byte) 255, (byte) 1, (byte) 255, (byte) 255, (byte) 255, (byte) 1, zero, (byte) 1, zero, zero, (byte) 2, (byte) 1, zero, (byte) displayBrightness};
                    // The checksum is computed over the frame built so far and appended to its
                    // end, so the scaled brightness byte must already be last in the array before
                    // this call.
                    this.activity.sendBytes(label, ArraysKt.plus(payloadPart, DisplayCommands.checksum(payloadPart)));
                }
            }
        }
    }
}
