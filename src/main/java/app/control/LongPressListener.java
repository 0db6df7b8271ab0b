/*
 * Long-click handler that calls disableKiosk on MainActivity; returning true tells Android the
 * press was handled, so no ordinary click fires after it.
 */
package app.control;

import android.view.View;
import cz.calvotia.novastar.MainActivity;

/** A long press on the Kiosk button turns kiosk off; the press is consumed. */
public final class LongPressListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public LongPressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.disableKiosk();
        return true;
    }
}
