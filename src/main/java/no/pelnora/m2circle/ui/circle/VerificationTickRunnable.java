/*
 * One tick of the resend countdown on the verification screen: it keeps the resend button disabled
 * and shows the elapsed seconds. On the sixtieth tick it stops the timer, shows the button again
 * and resets the counter.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class VerificationTickRunnable implements Runnable {

    final CountdownTask task;

    VerificationTickRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.resendButton.setEnabled(false);
        // Shows the value before the increment: starting from 0, the label reads 0 through 59.
        task.activity.timeCounterLabel.setText(String.valueOf(task.activity.resendSecondsLeft++) + " secs");
        // after 60 ticks the timer stops and the resend button is shown again
        if (task.activity.resendSecondsLeft == 60) {
            task.activity.countdownTimer.cancel();
            task.activity.resendButton.setVisibility(View.VISIBLE);
            task.activity.timeCounterLabel.setText("");
            task.activity.resendSecondsLeft = 0;
        }
    }
}
