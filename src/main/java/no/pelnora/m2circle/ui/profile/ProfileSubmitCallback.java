/*
 * Receives the outcome of the profile upload started by ProfileSubmitTask2, clears the activity's
 * saving flag, and posts a success or failure step to the UI thread.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.ChatListener;

class ProfileSubmitCallback implements ChatListener {
	private final Credentials directory;
	private final Contact userRecord;
	
	final ProfileSubmitTask2 task;
	
	ProfileSubmitCallback(ProfileSubmitTask2 task, Credentials directory, Contact userRecord)
	{
		this.task = task;
		this.directory = directory;
		this.userRecord = userRecord;
	}
	
	public void onConnected() {
		task.owner.saving = false;
		task.owner.runOnUiThread(new ProfileUpdateSuccess(this, directory));
	}

	/**
	 * The reason code is not passed on; only the message reaches the failure step.
	 */
	public void onFailed(int reason, String message) {
		task.owner.saving = false;
		task.owner.runOnUiThread(new ProfileUpdateFailure(this, directory, userRecord, message));
	}
}
