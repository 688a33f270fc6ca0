/*
 * Forwards a click on its view to the owning activity's openThinkingStatusEdit, ignoring which
 * view was clicked.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class RegisterInfoSaveClickListener implements View.OnClickListener {
	final RegisterAdditionalInfoActivity owner;
	
	RegisterInfoSaveClickListener(RegisterAdditionalInfoActivity owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.openThinkingStatusEdit();
	}
}
