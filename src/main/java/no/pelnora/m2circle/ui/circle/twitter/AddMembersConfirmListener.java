/*
 * Confirms the add-participants dialog: it puts the ids into the activity's own intent as
 * "MEMBER_IDS", returns that intent with result code -1 (RESULT_OK) and finishes the activity.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class AddMembersConfirmListener implements DialogInterface.OnClickListener {
	final AddMembersClickListener owner;
	/**
	 * Holds the ";"-joined ids built by AddMembersClickListener, not display names.
	 */
	private final String memberNames;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.getIntent().putExtra("MEMBER_IDS", this.memberNames);
		this.owner.activity.setResult(-1, this.owner.activity.getIntent());
		this.owner.activity.finish();
	}

	AddMembersConfirmListener(AddMembersClickListener theOwner, String memberIds) {
		this.owner = theOwner;
		this.memberNames = memberIds;
	}
}
