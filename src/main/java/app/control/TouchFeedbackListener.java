package app.control;

import android.view.MotionEvent;
import android.view.View;

import cz.calvotia.novastar.MainActivity;

/**
 * Gives a pressed look: ACTION_DOWN (0) sinks the view 3 dp and drops its elevation, while
 * ACTION_UP (1) or ACTION_CANCEL (3) restores both.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    public final MainActivity activity;

    public TouchFeedbackListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = MainActivity.COLOR_BLUE;
        int actionMasked = motionEvent.getActionMasked();
        MainActivity mainActivity = this.activity;
        if (actionMasked == 0) {
            view.animate().translationY(mainActivity.dp(3)).translationZ(0.0f).setDuration(45L).start();
        } else if (actionMasked == 1 || actionMasked == 3) {
            view.animate().translationY(0.0f).translationZ(mainActivity.dp(2)).setDuration(90L).start();
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }
}
