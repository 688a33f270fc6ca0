/*
 * Runs on the UI thread after the code is accepted: it calls showDialog, sets the starting
 * message, then opens the additional-info screen for the activity's circle with the flag true.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

class VerificationSuccessRunnable implements Runnable {

    final VerifyCodeCallback owner;

    VerificationSuccessRunnable(VerifyCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.showDialog();
        owner.owner.showMessage("Verify succeeded. Service is starting...");
        RegisterAdditionalInfoActivity.launchWithMode(owner.owner, owner.owner.circle, true);

    }
}
