/*
 * Forwards a click on its view to the owning activity's save method, ignoring which view it was.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoCancelClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;
	RegisterInfoCancelClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.save();
	}
}
