/*
 * Register link on the email form; a tap opens registration through the flow, which also closes
 * the current screen.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class EmailRegisterClickListener implements View.OnClickListener {

    final EmailAuthFlow owner;

    EmailRegisterClickListener(EmailAuthFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openRegistration();
    }
}
