/*
 * Resend button on the verification screen; each tap calls the activity's resendCode with no
 * checks of its own.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class VerificationResendClickListener implements View.OnClickListener {

    final VerificationActivity owner;

    VerificationResendClickListener(VerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.resendCode();
    }
}
