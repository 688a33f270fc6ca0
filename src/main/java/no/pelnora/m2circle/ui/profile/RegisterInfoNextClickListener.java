/*
 * Forwards a click on its view to the owning activity's openAvatarFullScreen, ignoring which view
 * was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoNextClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;

	RegisterInfoNextClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.openAvatarFullScreen();
	}
}
