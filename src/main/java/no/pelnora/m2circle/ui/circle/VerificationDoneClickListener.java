/*
 * Done button on the verification screen; each tap calls the activity's verifyCode with no checks
 * of its own.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class VerificationDoneClickListener implements View.OnClickListener {

    final VerificationActivity owner;

    VerificationDoneClickListener(VerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.verifyCode();
    }
}
