/*
 * Speaker button handler that delegates to the popup's toggleSpeaker.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

class SpeakerToggleListener implements View.OnClickListener {
	final InCallPopup owner;

	SpeakerToggleListener(InCallPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.toggleSpeaker();
	}
}
