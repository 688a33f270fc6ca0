/*
 * Shows a failed global search's message on the global-friends screen, and is posted to the UI
 * thread by GlobalSearchCallback.
 */
package no.pelnora.m2circle.ui.search;

class ShowGlobalErrorTask implements Runnable {

	ShowGlobalErrorTask(GlobalSearchCallback searchCallback, String message) {
		owner = searchCallback;
		this.message = message;
	}

	public void run() {
		owner.owner.showMessage(message);
	}
	
	final GlobalSearchCallback owner;
	private final String message;
}
