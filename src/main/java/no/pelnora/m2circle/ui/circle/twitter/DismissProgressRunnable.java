/*
 * Cancels the task's progress dialog on the UI thread, but only while the activity is not
 * finishing and the dialog exists and is showing.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class DismissProgressRunnable implements Runnable {
	final AccessTokenTask task;

	@Override
	public void run() {
		if(!this.task.activity.isFinishing() && this.task.progressDialog != null && this.task.progressDialog.isShowing()) {
			this.task.progressDialog.cancel();
		}

	}

	DismissProgressRunnable(AccessTokenTask theTask) {
		this.task = theTask;
	}
}
