/*
 * Handles spinner selections for two spinners, using the mode given at construction to decide what
 * the items are. In mode 0 the items are ControllerModel values: the pick becomes the activity's
 * model, is saved, the controls are rebuilt, and a follow-up activity task is posted after a short
 * delay. In any other mode the items are InputSourceOption values, and only the chosen index is
 * stored and saved.
 */
package app.control;

import android.view.View;
import android.widget.AdapterView;

import cz.calvotia.novastar.MainActivity;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class InputSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * 0 means the items are ControllerModel values; any other value means they are
     * InputSourceOption values. The list must match, or the casts below fail.
     */
    public final int mode;
    public final MainActivity activity;
    public final List items;

    public InputSpinnerListener(MainActivity activity, List items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0: {
                Object selected;
                // A position outside the list falls back to VX1000 instead of throwing.
                if (position >= 0 && position < this.items.size()) {
                    selected = this.items.get(position);
                } else {
                    selected = ControllerModel.VX1000;
                }
                ControllerModel type = (ControllerModel) selected;
                this.activity.model = type;
                // The new model is saved before the rebuild.
                this.activity.savePreferences();
                this.activity.rebuildControls();
                // ActivityTask with selector 5 runs 300 ms later on the activity's handler, after
                // the rebuild has been requested.
                this.activity.handler.postDelayed(new ActivityTask(this.activity, 5), 300L);
                return;
            }
            default: {
                InputSourceOption option;
                if (position >= 0 && position < this.items.size()) {
                    option = (InputSourceOption) this.items.get(position);
                } else {
                    // An out-of-range position falls back to the first option, and an empty list
                    // makes first() throw NoSuchElementException.
                    option = (InputSourceOption) CollectionsKt.first(this.items);
                }
                this.activity.serviceGridSourceIndex = option.index;
                this.activity.savePreferences();
                return;
            }
        }
    }
}
