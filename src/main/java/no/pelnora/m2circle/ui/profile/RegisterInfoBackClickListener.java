/*
 * Forwards any click on the view it is attached to into the owning activity's
 * openThinkingStatusView, ignoring the view.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoBackClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;
	
	RegisterInfoBackClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.openThinkingStatusView();
	}
}
