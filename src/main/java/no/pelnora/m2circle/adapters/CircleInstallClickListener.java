/*
 * Installs the circle behind one CircleListAdapter row when its install button is clicked, then
 * refreshes the list so that row shows its installed marker instead.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

import no.pelnora.keystore.Profile;
import no.pelnora.keystore.Profile2;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

class CircleInstallClickListener implements View.OnClickListener {
	final CircleListAdapter owner;
	private final int position;
	
	CircleInstallClickListener(CircleListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		final Profile profile = (Profile)owner.getItem(position);
		// install the circle from its profile
		final Profile2 profile2 = new Profile2(profile);
		// The list is refreshed only when loadNetspace returns true; on false the row is left as
		// it was.
		if (ChatManager.getInstance().loadNetspace(profile2, true) ) {
			owner.notifyDataSetChanged();
		}
	}
}
