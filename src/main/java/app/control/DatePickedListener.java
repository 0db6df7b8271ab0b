/*
 * Chains the date picker into a time picker: the chosen date goes to a CustomGuardTimeListener,
 * which sets the custom guard end once a time is picked.
 */
package app.control;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import cz.calvotia.novastar.MainActivity;

import java.util.Calendar;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final MainActivity activity;
    public final Calendar calendar;

    public DatePickedListener(MainActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        MainActivity mainActivity = this.activity;
        // The time picker opens at the hour and minute of the stored calendar and uses 24-hour
        // format.
        new TimePickerDialog(mainActivity, new CustomGuardTimeListener(mainActivity, year, month, dayOfMonth), this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE), true).show();
    }
}
