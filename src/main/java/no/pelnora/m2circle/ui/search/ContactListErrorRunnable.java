/*
 * Runs on the UI thread after a failed contact-list search: it cancels the owning activity's
 * progress dialog if it is visible, then shows the error text.
 */
package no.pelnora.m2circle.ui.search;

class ContactListErrorRunnable implements Runnable {

	ContactListErrorRunnable(ContactListCallback contactListCallback, String message) {
		owner = contactListCallback;
		errorMessage = message;
	}

	public void run() {
		// The null and isShowing checks stop it from failing if the dialog was never created or is
		// already gone.
		if (owner.owner.progressDialog != null
				&& owner.owner.progressDialog.isShowing()) {
			owner.owner.progressDialog.cancel();
		}
		owner.owner.showMessage(errorMessage);
	}
	
	final ContactListCallback owner;
	private final String errorMessage;
}
