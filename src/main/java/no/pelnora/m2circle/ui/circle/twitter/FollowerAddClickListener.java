/*
 * Dialog button handler that adds one follower to the main activity's current account, first
 * storing the contact with putEntry and then adding it with addEntry.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class FollowerAddClickListener implements DialogInterface.OnClickListener {
	final TwitterMainActivity owner;
	private final no.pelnora.keystore.Contact follower;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.currentAccount().getContactManager().putEntry(follower);
		this.owner.currentAccount().getContactManager().addEntry(follower);
	}

	FollowerAddClickListener(TwitterMainActivity theOwner, no.pelnora.keystore.Contact follower) {
		this.owner = theOwner;
		this.follower = follower;
	}
}
