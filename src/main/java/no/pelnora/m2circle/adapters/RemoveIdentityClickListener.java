package no.pelnora.m2circle.adapters;

import android.view.View;

import java.util.List;

import no.pelnora.keystore.Contact;

/**
 * Removes a member row; with open conversations it asks for confirmation first, otherwise it
 * removes their conversations at once.
 */
class RemoveIdentityClickListener implements View.OnClickListener {
	final MemberAdapter2 owner;
	private final Contact identity;
	
	RemoveIdentityClickListener(MemberAdapter2 owner, Contact identity) {
		this.owner = owner;
		this.identity = identity;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.circle != null) {
			List found = owner.circle.getConversationsWithUser(identity.getJid());
			
			// check if we have open conversations with this user
			if (found != null && found.size() > 0) {
				
				// show confirmation dialog
				owner.showRemoveConfirmation(identity);
				
			} else {
				// No open conversations - remove directly
				owner.circle.removeUserConversations(identity);
			}
		}
		// Runs whether or not a circle is set, and before any confirmation is answered, so the row
		// disappears immediately.
		owner.remove(identity);
	}
}
