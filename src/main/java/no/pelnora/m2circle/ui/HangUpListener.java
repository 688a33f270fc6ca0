/*
 * Click handler for the popup's flip-back area that removes the popup window without changing the
 * call action.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

import no.pelnora.m2circle.core.chatlibs.ChatHandler;

class HangUpListener implements View.OnClickListener {
	final InCallPopup owner;

	HangUpListener(InCallPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.dismissPopup();
		((ChatHandler) owner.session.getListener()).refreshListener();
	}
}
