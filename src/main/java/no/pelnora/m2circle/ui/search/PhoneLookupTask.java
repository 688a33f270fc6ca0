package no.pelnora.m2circle.ui.search;

import no.pelnora.m2circle.core.chatlibs.AppContext;

/**
 * Looks up the user's phone in the background, then continues on the UI thread.
 */
class PhoneLookupTask implements Runnable {

	PhoneLookupTask(SearchByPhoneNumberActivity searchByPhoneNumberActivity, String query) {
		owner = searchByPhoneNumberActivity;
		this.query = query;
	}

	public void run() {
		// pendingPhone is written off the UI thread before the result runnable is posted.
		owner.pendingPhone = owner.client.getUserDirectory().lookupPhone(owner.client.getUserId(), AppContext.getInstance().getAppType().toString());
		owner.runOnUiThread(new PhoneLookupResultRunnable(this, query));
	}

	final SearchByPhoneNumberActivity owner;
	private final String query;
}
