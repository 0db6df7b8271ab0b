package app.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.calvotia.novastar.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 selects index and highlights the tapped button. Other kinds restyle each button passed
 * in, marking only the one equal to view as selected.
 */
public final class SelectionStyler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final int index;
    public final View view;

    public SelectionStyler(MainActivity mainActivity, int i, View view, int i2) {
        this.kind = i2;
        this.activity = mainActivity;
        this.index = i;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit result = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        int i = this.index;
        View view = this.view;
        int i2 = MainActivity.COLOR_BLUE;
        switch (this.kind) {
            case 0:
                Button button = (Button) obj;
                Intrinsics.checkNotNullParameter(button, "button");
                mainActivity.guardHours = i;
                // The selection time is reset when a new index is chosen.
                mainActivity.customGuardEndMs = 0L;
                mainActivity.applyOverlayTouch((LinearLayout) view, button, MainActivity.COLOR_RED);
                MainActivity.refreshGuardStatus$default(mainActivity, null, 3);
                return result;
            default:
                Button button2 = (Button) obj;
                Intrinsics.checkNotNullParameter(button2, "button");
                Button button3 = (Button) view;
                // This is called once per button, and equals decides which single button gets the
                // selected look.
                button2.setBackground(mainActivity.buttonStateList(i, button2.equals(button3)));
                button2.setTextColor(button2.equals(button3) ? mainActivity.TEXT_DARK : mainActivity.TEXT_PRIMARY);
                return result;
        }
    }
}
