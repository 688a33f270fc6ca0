/*
 * Forwards a click on its view to the owning activity's showDatePicker, ignoring which view was
 * clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoDateClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;	
	RegisterInfoDateClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.showDatePicker();
	}
}
