/*
 * Register link on the phone form; a tap opens registration with type 2 and closes this screen.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class PhoneRegisterClickListener implements View.OnClickListener {

    final PhoneAuthFlow owner;

    PhoneRegisterClickListener(PhoneAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openRegistration();
    }
}
