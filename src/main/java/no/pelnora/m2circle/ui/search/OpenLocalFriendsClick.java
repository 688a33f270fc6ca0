/*
 * Opens the local-friends screen for the same circle and leaves the global-friends screen open
 * underneath.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

class OpenLocalFriendsClick implements View.OnClickListener {

	OpenLocalFriendsClick(GlobalFriendsActivity globalFriendsActivity) {
		owner = globalFriendsActivity;
	}

	@Override
	public void onClick(View v) {
		LocalFriendsActivity.startLocalFriends(owner, owner.circle);
	}

	final GlobalFriendsActivity owner;
}
