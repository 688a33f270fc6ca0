/*
 * Confirms the share-contacts dialog: it puts the ";"-joined ids into the activity's own intent as
 * "MEMBER_IDS", returns that intent with result code -1 (RESULT_OK) and finishes the activity.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class ShareContactsConfirmListener implements DialogInterface.OnClickListener {
	final ShareContactsClickListener owner;
	private final String contactIds;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.getIntent().putExtra("MEMBER_IDS", this.contactIds);
		this.owner.activity.setResult(-1, this.owner.activity.getIntent());
		this.owner.activity.finish();
	}

	ShareContactsConfirmListener(ShareContactsClickListener theOwner, String memberIds) {
		this.owner = theOwner;
		this.contactIds = memberIds;
	}
}
