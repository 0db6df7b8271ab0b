/*
 * Handles a click on one action button of a row. It first has the activity mark the clicked button
 * inside its row, red for kinds 0 to 2 and green for the rest. It then dispatches on kind to an
 * action that reads or changes state on the shared MainActivity. The object itself only keeps the
 * activity, the row and the kind it was built with.
 */
package app.control;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import cz.calvotia.novastar.MainActivity;
import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Click action of the Event guard and Config screen rows, marked in its row first. Kinds: 0
 * Custom, 1 Lock current OK, 2 Stop guard, 3 Show mapping, 4 Close mapping, 5 Grid on, 6 Grid off.
 */
public final class ActionButtonListener implements Function1 {
    public final MainActivity activity;
    public final LinearLayout row;
    public final int kind;

    public ActionButtonListener(MainActivity activity, LinearLayout row, int kind) {
        this.activity = activity;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        MainActivity activity = this.activity;
        // The button is marked before the switch, so it is coloured even when case 1 stops early
        // for a blank address.
        activity.applyOverlayTouch(row, (Button) obj, kind <= 2 ? MainActivity.COLOR_RED : MainActivity.COLOR_GREEN);
        switch (kind) {
            case 0: {
                // The picker opens on today's date, and the same Calendar instance is handed to
                // DatePickedListener.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickedListener(activity, calendar), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
            case 1: {
                String host = ViewFactory.trimmedText(activity.hostInput);
                // A blank or whitespace-only address stops here with an error status, and no task
                // is queued.
                if (StringsKt.isBlank(host)) {
                    activity.setStatus(activity.COLOR_ERROR, "IP missing");
                    break;
                }
                activity.setStatus(activity.COLOR_INFO, "Locking baseline...");
                // The read runs on the activity's executor rather than the calling thread, using
                // the port of the activity's model.
                activity.executor.execute(new ProcessorReadTask(activity, host, activity.model.port, 3));
                break;
            }
            case 2:
                activity.eventGuardActive = false;
                activity.guardAlert = false;
                // The timer update and status refresh run after both flags are cleared, so they
                // see the guard as stopped.
                activity.updateGuardTimer();
                MainActivity.refreshGuardStatus$default(activity, null, 3);
                activity.setStatus(activity.COLOR_INFO, "Guard stopped");
                break;
            case 3:
            case 4:
                activity.toggleMapping(kind == 3);
                break;
            // Kinds above 4 land here. Only 5 turns the grid on, so 6 or any larger kind turns it
            // off.
            default:
                activity.applyServiceGrid(kind == 5);
                break;
        }
        return Unit.INSTANCE;
    }
}
