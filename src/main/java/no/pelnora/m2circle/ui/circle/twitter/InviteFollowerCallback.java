/*
 * Receives the result of inviting one follower from the main activity. On success it shows the
 * message briefly and then stores the follower and adds it to the current account's contacts. On
 * failure it shows the message for longer and leaves the contacts unchanged.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.widget.Toast;

import no.pelnora.m2.social.ResultCallback;

class InviteFollowerCallback implements ResultCallback {
	final InviteFollowerClickListener parent;
	private final no.pelnora.keystore.Contact follower;

	@Override
	public void onSuccess(String result) {
		Toast.makeText(parent.owner, result, Toast.LENGTH_SHORT).show();
		parent.owner.currentAccount().getContactManager().putEntry(follower);
		parent.owner.currentAccount().getContactManager().addEntry(follower);
	}

	@Override
	public void onFailure(String result) {
		Toast.makeText(parent.owner, result, Toast.LENGTH_LONG).show();
	}

	InviteFollowerCallback(InviteFollowerClickListener inviteClicker, no.pelnora.keystore.Contact follower) {
		this.parent = inviteClicker;
		this.follower = follower;
	}
}
