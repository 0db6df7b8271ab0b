/*
 * Routes a click to one of two actions chosen by mode. Mode 0 invokes a Function1 target with the
 * Button held in callback. Any other mode opens a confirmation dialog on the MainActivity target,
 * and its Clear button runs LockConfirmListener with the AlertDialog held in callback.
 */
package app.control;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.functions.Function1;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final KeyEvent.Callback callback;

    public ButtonClickListener(Object target, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Mode 0: target must be a Function1 and callback the Button handed to it.
            case 0:
                ((Function1) this.target).invoke((Button) this.callback);
                return;
            // Every mode other than 0 lands here, so target must be a MainActivity and callback an
            // AlertDialog, or the casts throw ClassCastException.
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                // The Cancel button has a null listener, so pressing it only closes the
                // confirmation and leaves the outer dialog as it was.
                new AlertDialog.Builder(mainActivity).setTitle("Clear token?").setMessage("The app will return to Locked mode.").setNegativeButton("Cancel", null).setPositiveButton("Clear", new LockConfirmListener(mainActivity, (AlertDialog) this.callback)).show();
                return;
        }
    }
}
