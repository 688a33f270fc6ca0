/*
 * Timer task that posts each tick to the UI thread, because the timer's own thread must not touch
 * the verification screen's views.
 */
package no.pelnora.m2circle.ui.circle;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final VerificationActivity activity;

    CountdownTask(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new VerificationTickRunnable(this));
    }

}
