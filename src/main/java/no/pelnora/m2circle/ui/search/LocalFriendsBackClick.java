/*
 * Handles back on the local-friends screen. Outside register mode it just closes the screen. In
 * register mode it first opens the global-friends screen, so the user stays in the flow.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

class LocalFriendsBackClick implements View.OnClickListener {

	LocalFriendsBackClick(LocalFriendsActivity localFriendsActivity) {
		owner = localFriendsActivity;
	}

	public void onClick(View v) {
		if(!owner.registerMode)
			owner.finish();
		else {
			GlobalFriendsActivity.startGlobalFriendsRegisterMode(owner, owner.circle, owner.registerMode);
			owner.finish();
		}
	}

	final LocalFriendsActivity owner;
}
