/*
 * Dialog button handler that adds one contact to the selection activity's circle, first storing it
 * with putEntry and then adding it with addEntry, in the same order the invite callbacks use.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class AddMemberClickListener implements  DialogInterface.OnClickListener {
	final TwitterMemberSelectActivity2 activity;
	private final no.pelnora.keystore.Contact member;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.circle.getContactManager().putEntry(this.member);
		this.activity.circle.getContactManager().addEntry(this.member);
	}

	AddMemberClickListener(TwitterMemberSelectActivity2 theActivity, no.pelnora.keystore.Contact member) {
		this.activity = theActivity;
		this.member = member;
	}
}
