/*
 * Negative button of the add-participants dialog; it only dismisses the dialog, so contacts that
 * putEntry already stored stay stored.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

class AddMembersCancelListener implements DialogInterface.OnClickListener {
	final AddMembersClickListener owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	AddMembersCancelListener(AddMembersClickListener theOwner) {
		this.owner = theOwner;
	}
}
