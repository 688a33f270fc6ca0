/*
 * Runs on the executor thread: it reads the contact list from the activity, then passes the
 * result, the dialog and the query to the UI thread to open the list screen.
 */
package no.pelnora.m2circle.ui.search;

import android.app.ProgressDialog;

class FetchLocalContactsTask implements Runnable {

	FetchLocalContactsTask(FetchLocalContactsClick fetchLocalContactsClick, ProgressDialog dialog, String query) {
		owner = fetchLocalContactsClick;
		this.dialog = dialog;
		this.query = query;
	}

	public void run() {
		// The call to getContactList is the slow step kept off the UI thread.
		String circle = owner.owner.getContactList();
		owner.owner.runOnUiThread(new OpenContactListRunnable(this, dialog, query, circle ));
	}
	
	final FetchLocalContactsClick owner;
	private final ProgressDialog dialog;
	private final String query;
}
