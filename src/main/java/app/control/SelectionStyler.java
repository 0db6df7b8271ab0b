/*
 * Callback that receives a Button and acts according to kind, using the activity, index and view
 * it was built with. Kind 0 sets the activity's guard hours to index, clears customGuardEndMs,
 * highlights the tapped button inside the layout given as view, and refreshes the guard status.
 * Any other kind restyles the button it receives as selected or unselected, depending on whether
 * it equals view.
 */
package app.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.calvotia.novastar.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SelectionStyler implements Function1 {
    /**
     * Chooses the branch in invoke: 0 for a guard-hours choice, anything else for restyling.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * For kind 0 this is the number of hours; otherwise it is passed to buttonStateList.
     */
    public final int index;
    /**
     * Must be a LinearLayout for kind 0 and a Button for other kinds, since invoke casts it
     * accordingly.
     */
    public final View view;

    public SelectionStyler(MainActivity activity, int index, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Button button = (Button) obj;
                Intrinsics.checkNotNullParameter(button, "button");
                mainActivity.guardHours = index;
                // Resetting customGuardEndMs to 0 happens before the status refresh, so the
                // refresh sees only the new hour count.
                mainActivity.customGuardEndMs = 0L;
                mainActivity.applyOverlayTouch((LinearLayout) view, button, MainActivity.COLOR_RED);
                MainActivity.refreshGuardStatus$default(mainActivity, null, 3);
                return Unit.INSTANCE;
            default:
                Button each = (Button) obj;
                Intrinsics.checkNotNullParameter(each, "button");
                // When this runs for every button in a group, only the one equal to view gets the
                // selected background and TEXT_DARK; the rest get TEXT_PRIMARY.
                Button selected = (Button) view;
                each.setBackground(mainActivity.buttonStateList(index, each.equals(selected)));
                each.setTextColor(each.equals(selected) ? mainActivity.TEXT_DARK : mainActivity.TEXT_PRIMARY);
                return Unit.INSTANCE;
        }
    }
}
