/*
 * Starts the profile upload through the circle's sync manager, with a ProfileSubmitCallback to
 * receive the result.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;

class ProfileSubmitTask2 implements Runnable {
	private final Credentials directory;
	private final Contact userRecord;
	
	final RegisterAdditionalInfoActivity owner;
	
	ProfileSubmitTask2(RegisterAdditionalInfoActivity owner, Credentials directory, Contact userRecord) {
		this.owner = owner;
		this.directory = directory;
		this.userRecord = userRecord;
	}
	
	public void run()
	{
		try {
			owner.circle.getSyncManager().storePrivateKey(new ProfileSubmitCallback(this, directory, userRecord));
		} catch (Exception connErr) {
			connErr.printStackTrace();
			owner.saving = false;
			owner.runOnUiThread(new ProfileSubmitError(this, directory, userRecord, connErr));
		}
	}
}
