/*
 * Forgot-password link on the phone form; a tap checks the number and requests a reset code.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class PhoneResetClickListener implements View.OnClickListener {

    final PhoneAuthFlow owner;

    PhoneResetClickListener(PhoneAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitPhoneRecovery();
    }
}
