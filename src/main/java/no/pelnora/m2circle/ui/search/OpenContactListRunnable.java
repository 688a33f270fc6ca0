/*
 * Runs on the UI thread once local contacts are fetched. It cancels the progress dialog, then
 * starts the contact-list activity with the circle, the initial query and the register flag, and
 * closes the local-friends screen.
 */
package no.pelnora.m2circle.ui.search;

import android.app.ProgressDialog;
import android.content.Intent;

class OpenContactListRunnable implements Runnable {

	OpenContactListRunnable(FetchLocalContactsTask fetchLocalContactsTask, ProgressDialog dialog, String query, String contactList) {
		owner = fetchLocalContactsTask;
		this.dialog = dialog;
		circle = query;
		initialQuery = contactList;
	}

	public void run() {
		if (dialog.isShowing())
			dialog.cancel();
		// owner.owner.owner walks from task to click handler to the LocalFriendsActivity that
		// starts the next screen.
		Intent i = new Intent(owner.owner.owner, M2ContactListActivity.class);
		i.putExtra("SELECTED_CIRCLE", circle);
		i.putExtra("INIT_QUERY", initialQuery);
		i.putExtra("REGISTER_MODE", owner.owner.owner.registerMode);
		owner.owner.owner.startActivity(i);

		// finish runs after startActivity, so the local-friends screen leaves the back stack and
		// back does not return to it.
		owner.owner.owner.finish();
	}

	final FetchLocalContactsTask owner;
	private final ProgressDialog dialog;
	private final String circle;
	private final String initialQuery;
}
