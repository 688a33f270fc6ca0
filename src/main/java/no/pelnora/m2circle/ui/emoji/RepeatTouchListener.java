/*
 * Turns a press-and-hold into repeated clicks: a click fires on touch down, a repeat is scheduled
 * after the initial interval, and RepeatRunnable keeps repeating until up, cancel or outside
 * clears the pressed view.
 */
package no.pelnora.m2circle.ui.emoji;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    /**
     * Created with the constructing thread's looper, so repeats run on that thread.
     */
    Handler handler = new Handler();
    final int repeatInterval;
    View downView;
    final View.OnClickListener clickListener;
    private Runnable repeatRunnable = new RepeatRunnable(this);
    private int initialInterval;

    public RepeatTouchListener(int initialInterval, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        }

        if (initialInterval < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downView = view;
                handler.removeCallbacks(repeatRunnable);
                // Posted with the view as token, so removeCallbacksAndMessages on release cancels
                // whichever repeat is pending.
                handler.postAtTime(repeatRunnable, downView, SystemClock.uptimeMillis() + initialInterval);
                clickListener.onClick(view);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                handler.removeCallbacksAndMessages(downView);
                // Null also stops a repeat that is already running at its next check.
                downView = null;
                break;
            default:
                // Other actions, such as moves, are reported as unhandled.
                result = false;
        }

        return result;
    }
}
