/*
 * Handles a dialog button by closing the dialog first and then removing all conversations with the
 * held contact from the owning MemberAdapter2's circle.
 */
package no.pelnora.m2circle.adapters;

import android.content.DialogInterface;

import no.pelnora.keystore.Contact;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final MemberAdapter2 owner;
	private final Contact identity;
	
	ConfirmDeleteClickListener(MemberAdapter2 owner, Contact identity) {
		this.owner = owner;
		this.identity = identity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		owner.circle.removeUserConversations(identity);
	}
}
