/*
 * Dialog button handler that invites one follower. It wraps the contact in a single-item list and
 * opens the shared invitation dialog for the current account, and InviteFollowerCallback adds the
 * follower once the invitation succeeds.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

class InviteFollowerClickListener implements DialogInterface.OnClickListener {
	final TwitterMainActivity owner;
	private final no.pelnora.keystore.Contact follower;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		List<no.pelnora.keystore.Contact> contacts = new ArrayList<no.pelnora.keystore.Contact>();
		contacts.add(follower);
		TwitterFollowerInvitationActivity.showInviteDialog(owner, owner.currentAccount(), contacts, new InviteFollowerCallback(this, follower));
	}

	InviteFollowerClickListener(TwitterMainActivity theOwner, no.pelnora.keystore.Contact follower) {
		this.owner = theOwner;
		this.follower = follower;
	}
}
