/*
 * UI-thread step for a successful upload: closes the progress dialog, stores the activity's member
 * as the current details with its display name as tenant, logs success and finishes the activity.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.core.chatlibs.AppContext;

class ProfileUpdateSuccess implements Runnable {
	private final Credentials directory;

	final ProfileSubmitCallback parent;
	
	ProfileUpdateSuccess(ProfileSubmitCallback parent, Credentials directory)
	{
		this.parent = parent;
		this.directory = directory;
	}
	
	public void run()
	{
		if (parent.task.owner.progressDialog != null && parent.task.owner.progressDialog.isShowing()) {
			parent.task.owner.progressDialog.cancel();
		}
		directory.setTenant(parent.task.owner.member.getDisplayName());
		directory.setDetails(parent.task.owner.member);
		AppContext.getInstance().logMessageWithContext(parent.task.owner, "Profile updated successfully");
		// finish comes last, after the store has been updated.
		parent.task.owner.finish();
	}
}
