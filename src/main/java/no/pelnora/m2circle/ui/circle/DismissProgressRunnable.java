/*
 * Runs on the UI thread after FetchInvitationTask ends. It closes the progress dialog and then
 * sends the invitation with the refresh flag passed along from the task.
 */
package no.pelnora.m2circle.ui.circle;

class DismissProgressRunnable implements Runnable{
	final FetchInvitationTask task;	
	private final boolean forceRefresh;
	
	DismissProgressRunnable(FetchInvitationTask task, boolean forceRefresh) {
		this.task = task;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void run() {
		// The isShowing check skips cancelling when the dialog is no longer visible.
		if(task.activity.progressDialog.isShowing())
			task.activity.progressDialog.cancel();
		this.task.activity.sendInvitation(forceRefresh);
	}
}
