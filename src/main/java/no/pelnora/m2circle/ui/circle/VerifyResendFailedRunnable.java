/*
 * UI-thread step after a failed resend: it calls the activity's showDialog and shows a long toast
 * saying the code could not be resent.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

class VerifyResendFailedRunnable implements Runnable {

    final VerificationListener listener;

    VerifyResendFailedRunnable(VerificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showDialog();
        Toast.makeText(listener.activity, "Verification code can not be resent. Please try another time", Toast.LENGTH_LONG).show();
    }
}
