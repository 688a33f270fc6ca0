/*
 * Click handler that tells the owning popup's call dispatcher to accept the call; the popup stays
 * open, and owner.session must be set.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

import no.pelnora.m2.core.call.CallAction;

class AcceptCallListener implements View.OnClickListener {
	final InCallPopup owner;

	AcceptCallListener(InCallPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.session.getDispatcher().setAction(CallAction.AcceptCall);
	}
}
