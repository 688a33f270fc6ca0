/*
 * End-call button handler in the call popup that asks the dispatcher to terminate with an empty
 * reason string.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

class ClearStatusListener implements View.OnClickListener {
	final InCallPopup owner;

	ClearStatusListener(InCallPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {

		owner.session.getDispatcher().requestTerminate("");
	}
}
