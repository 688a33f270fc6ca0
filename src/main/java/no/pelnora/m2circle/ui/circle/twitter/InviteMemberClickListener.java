/*
 * Dialog button handler that invites one contact. It wraps the contact in a single-item list and
 * opens the shared invitation dialog for the selection activity's circle, and InviteMemberCallback
 * adds the contact once the invitation succeeds.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import no.pelnora.keystore.Contact;

class InviteMemberClickListener implements DialogInterface.OnClickListener {
	final TwitterMemberSelectActivity2 activity;
	private final Contact follower;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		List<Contact> contacts = new ArrayList<Contact>();
		contacts.add(this.follower);
		TwitterFollowerInvitationActivity.showInviteDialog(this.activity, this.activity.circle, contacts, new InviteMemberCallback(this, this.follower));
	}

	InviteMemberClickListener(TwitterMemberSelectActivity2 theActivity, Contact follower) {
		this.activity = theActivity;
		this.follower = follower;
	}
}
