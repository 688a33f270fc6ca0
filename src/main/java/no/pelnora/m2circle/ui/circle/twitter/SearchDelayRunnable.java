package no.pelnora.m2circle.ui.circle.twitter;

/**
 * Waits about 1500 ms, in 250 ms steps, before running a single member search.
 */
class SearchDelayRunnable implements Runnable {
	final SearchTextWatcher owner;
	int remaining = 1500;

	@Override
	public void run() {
		try {
			do {
				Thread.sleep(250L);
				this.remaining -= 250;
			} while (this.remaining > 0);
		} catch (InterruptedException ignored) {
			// an interrupted wait searches right away
		}

		// Cleared before the search call, so an edit from here on starts a search of its own.
		this.owner.activity.searchThread = null;
		// Calls searchMembers from this background thread, not the UI thread.
		this.owner.activity.searchMembers(false);
	}

	SearchDelayRunnable(SearchTextWatcher theOwner) {
		this.owner = theOwner;
	}
}
