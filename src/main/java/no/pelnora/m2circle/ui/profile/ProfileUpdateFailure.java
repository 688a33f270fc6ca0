/*
 * UI-thread step for a reported upload failure: restores the contact record captured before the
 * upload, refills the form, closes the progress dialog if it is open and logs the message.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.core.chatlibs.AppContext;

class ProfileUpdateFailure implements Runnable {
	private final Credentials directory;
	private final Contact userRecord;
	private final String message;

	final ProfileSubmitCallback parent;
	
	ProfileUpdateFailure(ProfileSubmitCallback parent, Credentials directory, Contact userRecord, String message)
	{
		this.parent = parent;
		this.directory = directory;
		this.userRecord = userRecord;
		this.message = message;
	}
	
	public void run()
	{
		directory.setDetails(userRecord);
		parent.task.owner.populateFields();
		if (parent.task.owner.progressDialog != null && parent.task.owner.progressDialog.isShowing()) {
			parent.task.owner.progressDialog.cancel();
		}
		// A null message is logged as the text "null" by string concatenation.
		AppContext.getInstance().logMessageWithContext(parent.task.owner, "Update failed: " + message);
	}
}
