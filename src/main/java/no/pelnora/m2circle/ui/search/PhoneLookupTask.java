package no.pelnora.m2circle.ui.search;

import no.pelnora.m2circle.core.chatlibs.AppContext;

/**
 * Fetches the circle's invitation text in the background, then continues on the UI thread.
 */
class PhoneLookupTask implements Runnable {

	PhoneLookupTask(SearchByPhoneNumberActivity searchByPhoneNumberActivity, String query) {
		owner = searchByPhoneNumberActivity;
		this.query = query;
	}

	public void run() {
		// pendingPhone is written off the UI thread before the result runnable is posted.
		owner.pendingPhone = owner.circle.getConfig().createInviteText(owner.circle.getPeerRegistry(), AppContext.getInstance().getAppType().toString());
		owner.runOnUiThread(new PhoneLookupResultRunnable(this, query));
	}

	final SearchByPhoneNumberActivity owner;
	private final String query;
}
