/*
 * UI-thread result of a failed SendInvitationTask. It closes the progress dialog and shows a long
 * toast, leaving the activity open.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

import no.pelnora.m2.core.NetspaceService;

class InvitationFailureRunnable implements Runnable {
	final SendInvitationTask task;
	
	private final NetspaceService session;
	
	InvitationFailureRunnable(SendInvitationTask task, NetspaceService session){
		this.task = task;
		this.session = session;
	}

	@Override
	public void run() {
		if(task.sender.activity.progressDialog.isShowing())
			task.sender.activity.progressDialog.cancel();						
		Toast.makeText(task.sender.activity, "Failed to send invitation", Toast.LENGTH_LONG).show();
	}
}
