/*
 * Forwards a click on its view to the owning activity's pickAvatar method, ignoring which view was
 * clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoPickerClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;
	
	RegisterInfoPickerClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.pickAvatar();
	}
}
