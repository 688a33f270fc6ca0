/*
 * Repeat step for a held button: while a view is still pressed, it reschedules itself one repeat
 * interval ahead, tagged with that view, then fires the click.
 */
package no.pelnora.m2circle.ui.emoji;

import android.os.SystemClock;

class RepeatRunnable implements Runnable {
    final RepeatTouchListener touchListener;

    RepeatRunnable(RepeatTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        if (touchListener.downView != null) {
            // Clearing the view's token first leaves at most one pending repeat.
            touchListener.handler.removeCallbacksAndMessages(touchListener.downView);
            touchListener.handler.postAtTime(this, touchListener.downView, SystemClock.uptimeMillis() + touchListener.repeatInterval);
            touchListener.clickListener.onClick(touchListener.downView);
        }
    }
}
