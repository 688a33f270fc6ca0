/*
 * Replaces the main activity's search results with one list of followers on the UI thread. It
 * clears the adapter, adds each contact in order and notifies the adapter once at the end, so the
 * list redraws only once.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import java.util.Iterator;
import java.util.List;

import no.pelnora.keystore.Contact;

class FollowerListUpdater implements Runnable {
	final FollowerListCallback listener;
	private final List followers;

	@Override
	public void run() {
		this.listener.owner.searchAdapter.clear();
		Iterator iterator = this.followers.iterator();
		while (iterator.hasNext()) {
			Contact result = (Contact) iterator.next();
			this.listener.owner.searchAdapter.add((Contact) result);
		}

		this.listener.owner.searchAdapter.notifyDataSetChanged();
	}

	FollowerListUpdater(FollowerListCallback theListener, List followers) {
		this.listener = theListener;
		this.followers = followers;
	}
}
