/*
 * Runnable that runs the owner directory's searchEntries on its query and passes the resulting
 * list to the listener.
 */
package no.pelnora.m2.core.directory;

class LocalSearchTask implements Runnable {

	private final String query;

	private final SearchListener callback;
	final MemberDirectory owner;

	LocalSearchTask(MemberDirectory owner, SearchListener listener, String query) {
		this.owner = owner;
		callback = listener;
		this.query = query;
	}

	@Override
	public void run() {
		callback.onMembersFound(owner.searchEntries(query));
	}
}
