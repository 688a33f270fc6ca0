/*
 * Replaces the member list with one result set on the UI thread. It clears the adapter, adds each
 * contact in order and notifies once; unlike MemberLoadTask it never appends to existing items.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import java.util.Iterator;
import java.util.List;

import no.pelnora.keystore.Contact;

class MemberListUpdater implements Runnable {
	final MemberListCallback listener;
	private final List members;

	@Override
	public void run() {
		this.listener.activity.membersAdapter.clear();
		Iterator iterator = this.members.iterator();
		while(iterator.hasNext()) {
			Contact result = (Contact)iterator.next();
			this.listener.activity.membersAdapter.add((Contact)result);
		}

		this.listener.activity.membersAdapter.notifyDataSetChanged();
	}

	MemberListUpdater(MemberListCallback theListener, List members) {
		this.listener = theListener;
		this.members = members;
	}
}
