/*
 * Click handler that flips a panel between VISIBLE and GONE, relabels the button as the title plus
 * " - Show" or " - Hide", and then passes the new shown state to nextAction.
 */
package app.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleVisibilityAction implements Function1 {
    public final LinearLayout panel;
    public final String title;
    public final Function1 nextAction;

    public ToggleVisibilityAction(LinearLayout panel, String title, Function1 nextAction) {
        this.panel = panel;
        this.title = title;
        this.nextAction = nextAction;
    }

    @Override
    public final Object invoke(Object obj) {
        Button button = (Button) obj;
        Intrinsics.checkNotNullParameter(button, "button");
        // Toggles the panel and reports whether it is now shown
        boolean shown = panel.getVisibility() != View.VISIBLE;
        // A panel that is INVISIBLE rather than GONE also counts as hidden, so the first click
        // makes it VISIBLE.
        panel.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setText(shown ? this.title.concat(" - Hide") : this.title.concat(" - Show"));
        // nextAction runs after the visibility and label change, so it sees the panel in its new
        // state.
        this.nextAction.invoke(Boolean.valueOf(shown));
        return Unit.INSTANCE;
    }
}
