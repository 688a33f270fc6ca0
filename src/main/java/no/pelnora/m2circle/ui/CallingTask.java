/*
 * Runnable that plays the calling tone through the activity when run.
 */
package no.pelnora.m2circle.ui;

class CallingTask implements Runnable {

    final BaseMainActivity activity;

    CallingTask(BaseMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.playTone(CallStatus.CALLING);
    }
}
