/*
 * Switches the activity between cloud and local routing when a spinner item is picked. It sets the
 * activity's cloudMode flag, shows or hides the cloud settings row to match, and then asks the
 * activity to rebuild its controls so they reflect the new route.
 */
package app.control;

import android.view.View;
import android.widget.AdapterView;

import cz.calvotia.novastar.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CloudModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;

    public CloudModeSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        boolean isCloudRoute;
        MainActivity mainActivity = this.activity;
        // Cloud routing needs both the second entry and a cloud-backed licence mode; any other
        // position, or position 1 under a mode that is not cloud-backed, selects local routing.
        if (position == 1 && mainActivity.mode.isCloudBacked()) {
            isCloudRoute = true;
        } else {
            isCloudRoute = false;
        }
        mainActivity.cloudMode = isCloudRoute;
        // The row is only touched once it exists, so a selection fired before the layout is built
        // still updates the flag and rebuilds the controls.
        if (this.activity.cloudSettingsRow != null) {
            View cloudSettingsRow = this.activity.cloudSettingsRow;
            if (cloudSettingsRow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cloudSettingsRow");
                throw null;
            }
            // Visible only when both cloudMode and a cloud-backed mode hold; otherwise GONE, which
            // also removes the row from layout.
            cloudSettingsRow.setVisibility(!this.activity.cloudMode || !this.activity.mode.isCloudBacked() ? View.GONE : View.VISIBLE);
        }
        // Runs after cloudMode is set, so the rebuilt controls see the new routing choice.
        this.activity.rebuildControls();
    }
}
