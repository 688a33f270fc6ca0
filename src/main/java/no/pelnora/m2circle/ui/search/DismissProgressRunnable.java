/*
 * Runs on the UI thread and cancels the contact-list activity's progress dialog, but only when
 * that dialog exists and is showing.
 */
package no.pelnora.m2circle.ui.search;

class DismissProgressRunnable implements Runnable {

	DismissProgressRunnable(ContactListCallback callback) {
		owner = callback;
	}

	public void run() {
		if (owner.owner.progressDialog != null
				&& owner.owner.progressDialog.isShowing()) {
			owner.owner.progressDialog.cancel();
		}
	}

	final ContactListCallback owner;
}
