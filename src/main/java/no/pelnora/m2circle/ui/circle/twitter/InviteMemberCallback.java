/*
 * Receives the result of inviting one contact from the member selection activity. On success it
 * shows a short toast and stores the contact and adds it to that activity's circle. On failure it
 * only shows a long toast, leaving the contacts unchanged.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.widget.Toast;

import no.pelnora.m2.social.ResultCallback;

class InviteMemberCallback implements ResultCallback {
	final InviteMemberClickListener owner;
	private final no.pelnora.keystore.Contact follower;

	@Override
	public void onSuccess(String result) {
		Toast.makeText(this.owner.activity, result, Toast.LENGTH_SHORT).show();
		this.owner.activity.circle.getContactManager().putEntry(this.follower);
		this.owner.activity.circle.getContactManager().addEntry(this.follower);
	}

	@Override
	public void onFailure(String result) {
		Toast.makeText(this.owner.activity, result, Toast.LENGTH_LONG).show();
	}

	InviteMemberCallback(InviteMemberClickListener inviteClicker, no.pelnora.keystore.Contact member) {
		this.owner = inviteClicker;
		this.follower = member;
	}
}
