/*
 * Deletes the stored identity behind one IdentityListAdapter row, first from UserStore by its user
 * id and then from the adapter, which drops the row.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.directory.UserStore;

class DeleteIdentityClickListener implements View.OnClickListener {
	final IdentityListAdapter owner;
	private final int position;
	
	DeleteIdentityClickListener(IdentityListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// The item is read at click time by the position captured when the row was bound.
		Credentials identity = (Credentials)owner.getItem(position);
		
		// delete
		UserStore.deleteUser(identity.getUserId());
		
		owner.remove(identity);
	}
}
