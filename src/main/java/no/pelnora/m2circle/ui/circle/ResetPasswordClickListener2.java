/*
 * Forgot-password link on the email form; a tap checks the email and requests a reset code.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class ResetPasswordClickListener2 implements View.OnClickListener {

    final EmailAuthFlow owner;

    ResetPasswordClickListener2(EmailAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitEmailRecovery();
    }
}
