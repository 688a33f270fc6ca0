/*
 * Enter button on the private-ID form; a tap starts the base login, where the busy check and
 * validation run.
 */
package no.pelnora.m2circle.ui.circle;

import android.view.View;

class IdentityLoginClickListener implements View.OnClickListener {

    final IdentityLoginFlow owner;

    IdentityLoginClickListener(IdentityLoginFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.startLogin();
    }

}
