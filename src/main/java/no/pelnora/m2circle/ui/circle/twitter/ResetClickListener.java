/*
 * Confirms a reset: it resets the current account, clears its message log and then searches again
 * with false, so the list is rebuilt after the reset.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
	final TwitterMainActivity owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.currentAccount().reset();
		this.owner.currentAccount().getMessageLog().clear();
		this.owner.searchUsers(false);
	}

	ResetClickListener(TwitterMainActivity theOwner) {
		this.owner = theOwner;
	}
}
