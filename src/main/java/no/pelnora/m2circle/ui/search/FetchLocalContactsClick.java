/*
 * On a click, shows a cancelable, indeterminate progress dialog and hands the slow contact fetch
 * to the circle's executor. The same dialog travels through the task so it can be closed later.
 */
package no.pelnora.m2circle.ui.search;

import android.app.ProgressDialog;
import android.view.View;

class FetchLocalContactsClick implements View.OnClickListener {

	FetchLocalContactsClick(LocalFriendsActivity localFriendsActivity, String query) {
		owner = localFriendsActivity;
		this.query = query;
	}

	public void onClick(View v) {
		ProgressDialog dialog = ProgressDialog.show(owner, "",
				"Fetching local contact list...", true, true);
		// The dialog is shown before the task is queued so that it is already visible while the
		// background work runs.
		owner.circle.getExecutor().execute(new FetchLocalContactsTask(this, dialog, query));
	}

	final LocalFriendsActivity owner;
	private final String query;
}
