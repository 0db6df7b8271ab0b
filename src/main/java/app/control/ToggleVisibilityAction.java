package app.control;

import android.widget.Button;
import android.widget.LinearLayout;

import cz.calvotia.novastar.MainActivity;

public final class ToggleVisibilityAction implements k.b_2 {
    public final LinearLayout panel;
    public final String title;
    public final k.b_2 nextAction;

    public ToggleVisibilityAction(LinearLayout panel, String title, k.b_2 nextAction) {
        this.panel = panel;
        this.title = title;
        this.nextAction = nextAction;
    }

    @Override
    public final Object b(Object obj) {
        int i = MainActivity.COLOR_BLUE;
        Button button = (Button) obj;
        l.a_2.e(button, "button");
        LinearLayout linearLayout = this.panel;
        // Toggles the panel and reports whether it is now shown
        boolean shown = linearLayout.getVisibility() != 0;
        linearLayout.setVisibility(shown ? 0 : 8);
        button.setText(shown ? this.title.concat(" - Hide") : this.title.concat(" - Show"));
        // nextAction receives the new visibility only after the button label has been updated.
        this.nextAction.b(Boolean.valueOf(shown));
        return b.h_2.a;
    }
}
