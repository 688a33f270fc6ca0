package no.pelnora.m2circle.ui.search;

class SearchFailedRunnable implements Runnable {
	SearchFailedRunnable(SearchCallback owner) {
		this.owner = owner;
	}

	public void run() {
		owner.showFailure();
	}

	final SearchCallback owner;
}
