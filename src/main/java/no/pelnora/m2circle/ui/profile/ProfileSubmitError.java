/*
 * Runs on the UI thread when starting the profile upload throws: puts the earlier contact record
 * back into the credentials store, refills the form, closes the progress dialog and logs the
 * exception message.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.core.chatlibs.AppContext;

class ProfileSubmitError implements Runnable {
	private final Credentials directory;
	private final Contact userRecord;
	private final Exception connErr;

	final ProfileSubmitTask2 parent;
	
	ProfileSubmitError(ProfileSubmitTask2 parent, Credentials directory, Contact userRecord, Exception connErr)
	{
		this.parent = parent;
		this.directory = directory;
		this.userRecord = userRecord;
		this.connErr = connErr;
	}
	
	public void run()
	{
		directory.setDetails(userRecord);
		parent.owner.populateFields();
		// The dialog may be null or already gone, so it is cancelled only while showing.
		if (parent.owner.progressDialog != null && parent.owner.progressDialog.isShowing()) {
			parent.owner.progressDialog.cancel();
		}
		AppContext.getInstance().logMessageWithContext(parent.owner, "Problem when submiting profile to directory, error :" + connErr.getMessage());
	}
}
