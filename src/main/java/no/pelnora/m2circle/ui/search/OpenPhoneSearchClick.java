/*
 * Opens phone-number search for the same circle and leaves the global-friends screen open.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

class OpenPhoneSearchClick implements View.OnClickListener {

	OpenPhoneSearchClick(GlobalFriendsActivity activity) {
		owner = activity;
	}

	public void onClick(View v) {
		SearchByPhoneNumberActivity.startSearchByPhoneNumber(owner, owner.circle);
	}
	
	final GlobalFriendsActivity owner;

}
