/*
 * Runnable that reloads the main activity's adapter with the current netspaces from ChatManager
 * and redraws the list.
 */
package no.pelnora.m2circle.ui;

import no.pelnora.m2circle.core.chatlibs.ChatManager;

class ContactRefreshTask implements Runnable {
	final M2CircleMain mainActivity;

	ContactRefreshTask(M2CircleMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {

		// Skips the refresh until both adapter and list exist.
		if (mainActivity.adapter != null && mainActivity.circleList != null) {

			mainActivity.adapter.setCircles(ChatManager.getInstance().getNetspaces());
			mainActivity.circleList.invalidate();

		}
	}
}
