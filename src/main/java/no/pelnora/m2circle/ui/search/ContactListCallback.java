/*
 * Hides the contact-list activity's progress dialog once a directory search returns members or
 * nothing, and reports failures. Each outcome is posted to the UI thread as a separate runnable
 * that reads the dialog through the owner field.
 */
package no.pelnora.m2circle.ui.search;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

/**
 * Dismisses the progress dialog on results and on empty results, and shows errors.
 */
class ContactListCallback implements SearchListener {

	ContactListCallback(M2ContactListActivity activity) {
		owner = activity;
	}

	@Override
	public void onMembersFound(List list) {
		owner.runOnUiThread(new DismissProgressRunnable(this));
	}

	@Override
	public void onNoResults() {
		owner.runOnUiThread(new DismissProgressRunnable(this));
	}

	@Override
	public void onFailed(int errorCode, String message) {
		// The server's message is passed through unchanged, and the error code is dropped.
		owner.runOnUiThread(new ContactListErrorRunnable(this, message));
	}

	@Override
	public void onConnected() { }

	/**
	 * Reached by the posted runnables as owner.owner to get the activity's progressDialog and
	 * showMessage.
	 */
	final M2ContactListActivity owner;
}
