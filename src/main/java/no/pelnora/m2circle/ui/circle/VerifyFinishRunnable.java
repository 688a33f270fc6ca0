/*
 * Ends verification on the UI thread: it stops the countdown, calls the activity's showDialog,
 * finishes the screen and opens member selection for the verified circle.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;

class VerifyFinishRunnable implements Runnable {

    final VerificationActivity activity;

    VerifyFinishRunnable(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countdownTimer.cancel();
        activity.showDialog();
        activity.finish();
        MemberSelectActivity3.open(activity, activity.circle, true);
    }
}
