/*
 * Turns a picked date and time into a custom guard end on MainActivity and accepts it only if it
 * lies in the future. It refreshes the guard status in either case.
 */
package app.control;

import android.app.TimePickerDialog;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import cz.calvotia.novastar.MainActivity;

import java.util.Calendar;

public final class CustomGuardTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final MainActivity activity;
    public final int year;
    public final int month;
    public final int day;

    public CustomGuardTimeListener(MainActivity activity, int year, int month, int day) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, this.year);
        instance.set(Calendar.MONTH, this.month);
        instance.set(Calendar.DAY_OF_MONTH, this.day);
        instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
        instance.set(Calendar.MINUTE, minute);
        // Second and millisecond are zeroed so the end lands exactly on the picked minute.
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        if (instance.getTimeInMillis() > System.currentTimeMillis()) {
            this.activity.customGuardEndMs = instance.getTimeInMillis();
            // Stores the whole hours left, rounded down but at least 1. An end 90 minutes ahead
            // gives 5400000 / 3600000 = 1, and an end 20 minutes ahead gives 0, which is raised to
            // 1.
            this.activity.guardHours = Math.max(1, (int) ((this.activity.customGuardEndMs - System.currentTimeMillis()) / DateUtils.HOUR_IN_MILLIS));
            this.activity.setStatus(this.activity.COLOR_OK_GREEN, "Custom guard end set");
        } else {
            this.activity.setStatus(this.activity.COLOR_ERROR, "Custom time must be in future");
            // A past or current time clears any earlier custom end instead of keeping it.
            this.activity.customGuardEndMs = 0L;
        }
        MainActivity.refreshGuardStatus$default(this.activity, null, 3);
    }
}
