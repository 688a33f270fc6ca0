/*
 * UI-thread result of a successful send: it closes the progress dialog, shows a long toast and
 * finishes the activity.
 */
package no.pelnora.m2circle.ui.circle;

import android.widget.Toast;

class InvitationSuccessRunnable implements Runnable {
	final SendInvitationTask task;
	
	InvitationSuccessRunnable(SendInvitationTask task){
		this.task = task;
	}

	@Override
	public void run() {
		if(task.sender.activity.progressDialog.isShowing())
			task.sender.activity.progressDialog.cancel();
		Toast.makeText(task.sender.activity, "Invitation sent successfully", Toast.LENGTH_LONG).show();
		task.sender.activity.finish();
	}
	
}
