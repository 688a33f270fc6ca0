/*
 * Opens the additional-info screen for one member of MemberAdapter2's circle when clicked, and
 * does nothing while the adapter has no circle. The owner's context is cast to Activity, so it
 * must be one.
 */
package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.view.View;

import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

class RegisterInfoClickListener implements View.OnClickListener {
	final MemberAdapter2 owner;
	private final Contact identity;
	
	RegisterInfoClickListener(MemberAdapter2 owner, Contact identity) {
		this.owner = owner;
		this.identity = identity;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.circle != null) {

			// Show the member's additional info
			RegisterAdditionalInfoActivity.launchViewMember((Activity)owner.context, owner.circle , identity);
		}
	}
}
