/*
 * Forwards a click on its view to the ThinkingStatusActivity's showEmojiPicker, ignoring which
 * view was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ThinkingStatusSecondClickListener implements View.OnClickListener {
	final ThinkingStatusActivity owner;
	ThinkingStatusSecondClickListener(ThinkingStatusActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.showEmojiPicker();
	}
	
}
