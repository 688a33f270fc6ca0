/*
 * Runnable that runs the owner directory's remote runSearch with its stored query, paging handle
 * and limit, then passes the returned list to the listener.
 */
package no.pelnora.m2.core.directory;

import no.pelnora.m2.core.ChatListener;

class RemoteSearchTask implements Runnable {

	private final String query;

	private final SearchListener callback;
	private final long handler;
	private final int limit;
	final MemberDirectory owner;

	RemoteSearchTask(MemberDirectory owner, SearchListener listener, String query,
			long handler, int limit) {
		this.owner = owner;
		callback = listener;
		this.query = query;
		this.handler = handler;
		this.limit = limit;
	}

	@Override
	public void run() {
		// The listener must also be a ChatListener, or this cast throws.
		callback.onMembersFound(owner.runSearch(query, handler,
				limit, (ChatListener) callback));
	}

}
