/*
 * Runs on the UI thread when code verification fails: it calls the activity's showDialog, then
 * shows a long toast saying the code was wrong.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

class VerificationFailureRunnable implements Runnable {

    final VerifyCodeCallback owner;

    VerificationFailureRunnable(VerifyCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.showDialog();
        Toast.makeText(owner.owner, "Verification code is incorrect. Register failed", 1).show();
    }
}
