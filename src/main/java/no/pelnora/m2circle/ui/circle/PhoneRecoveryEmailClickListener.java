/*
 * Enter button on the phone form; a tap starts the login with the flow's current recovery email,
 * which may still be empty.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class PhoneRecoveryEmailClickListener implements View.OnClickListener {

    final PhoneAuthFlow owner;

    PhoneRecoveryEmailClickListener(PhoneAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.attemptLogin(owner.recoveryEmail);
    }
}
