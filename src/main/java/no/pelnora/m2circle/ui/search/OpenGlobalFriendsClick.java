/*
 * Switches from the contact list to the global-friends screen, carrying the circle and
 * register-mode flag, and closes the contact list.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

class OpenGlobalFriendsClick implements View.OnClickListener {

	OpenGlobalFriendsClick(M2ContactListActivity m2ContactListActivity) {
		owner = m2ContactListActivity;
	}

	public void onClick(View v) {
		GlobalFriendsActivity.startGlobalFriendsRegisterMode(owner, owner.circle, owner.registerMode);
		owner.finish();
	}
	
	final M2ContactListActivity owner;
}
