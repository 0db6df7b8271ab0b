/*
 * Used as a touch listener on any view, it takes its dp offsets from MainActivity and animates
 * translationY and translationZ.
 */
package app.control;

import android.view.MotionEvent;
import android.view.View;

import cz.calvotia.novastar.MainActivity;

/**
 * Gives a pressed look: ACTION_DOWN sinks the view 3 dp and drops its elevation, while
 * ACTION_UP or ACTION_CANCEL restores both.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    public final MainActivity activity;

    public TouchFeedbackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        MainActivity mainActivity = this.activity;
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // Pressing takes 45 ms and releasing takes 90 ms. On release, translationY returns to
            // 0 and translationZ is set to 2 dp.
            view.animate().translationY(mainActivity.dp(3)).translationZ(0.0f).setDuration(45L).start();
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            view.animate().translationY(0.0f).translationZ(mainActivity.dp(2)).setDuration(90L).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
