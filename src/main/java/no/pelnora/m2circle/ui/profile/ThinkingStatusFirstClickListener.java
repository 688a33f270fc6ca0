/*
 * Forwards a click on its view to the ThinkingStatusActivity's hideEmojiPicker, ignoring which
 * view was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ThinkingStatusFirstClickListener implements View.OnClickListener {
	final ThinkingStatusActivity owner;
	
	ThinkingStatusFirstClickListener(ThinkingStatusActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v)
	{
		owner.hideEmojiPicker();
	}
}
