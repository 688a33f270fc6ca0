/*
 * Listens to global directory searches. Results and empty results are ignored here, and failures
 * are posted to the UI thread to show the message.
 */
package no.pelnora.m2circle.ui.search;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

class GlobalSearchCallback implements SearchListener {

	GlobalSearchCallback(GlobalFriendsActivity activity) {
		owner = activity;
	}

	@Override
	public void onMembersFound(List list) {
	}

	@Override
	public void onNoResults() {
	}

	@Override
	public void onFailed(int errorCode, String message) {
		// The callback may arrive off the UI thread, so the message is shown through a runnable.
		owner.runOnUiThread(new ShowGlobalErrorTask(this, message));
	}

	@Override
	public void onConnected() { }
	
	final GlobalFriendsActivity owner;
}
