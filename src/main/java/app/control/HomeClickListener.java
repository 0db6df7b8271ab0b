/*
 * Click handler that ends its MainActivity with finish() on any tap of the view it is set on; it
 * keeps no other state.
 */
package app.control;

import android.view.View;
import cz.calvotia.novastar.MainActivity;

/** The close button ("Close app"): closes the activity. */
public final class HomeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HomeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
