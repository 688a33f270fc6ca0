/*
 * UI-thread step after successful verification: it calls the activity's showDialog and shows a
 * long toast saying the service is starting.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

class VerifySucceededRunnable implements Runnable {

    final VerificationListener listener;

    VerifySucceededRunnable(VerificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showDialog();
        Toast.makeText(listener.activity, "Verify succeeded. Service is starting...", Toast.LENGTH_LONG).show();
    }
}
