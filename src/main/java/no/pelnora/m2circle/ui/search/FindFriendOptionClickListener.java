/*
 * Sends the user from the find-friend menu to one of three search screens, picking the screen by
 * the clicked row's text. Each match starts the chosen activity with the same circle and closes
 * the menu.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * Find Friend option click
 *
 */
class FindFriendOptionClickListener implements AdapterView.OnItemClickListener {
	final FindFriendActivity owner;
	
	FindFriendOptionClickListener(FindFriendActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter rows must be Strings, or this cast throws.
		String item = (String)owner.adapter.getItem(position);
		
		// The text must match the row labels exactly. A row with any other text does nothing, and
		// the menu stays open.
		if(item.equals("Search local phone contacts")) {
			LocalFriendsActivity.startLocalFriends(owner, owner.circle);
			owner.finish();
		} else if(item.equals("Search global contacts")) {
			GlobalFriendsActivity.startGlobalFriends(owner, owner.circle);
			owner.finish();
		} else if(item.equals("Look up a phone number")) {
			SearchByPhoneNumberActivity.startSearchByPhoneNumber(owner, owner.circle);
			owner.finish();
		}
	}
}
