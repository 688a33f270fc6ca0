package no.pelnora.m2circle.ui.circle.twitter;

/**
 * Shows an error of the access token task on the UI thread.
 */
class ShowErrorRunnable implements Runnable {
	final AccessTokenTask task;
	private final String message;

	@Override
	public void run() {
		this.task.activity.showMessage(message);
	}

	ShowErrorRunnable(AccessTokenTask theTask, String message) {
		this.task = theTask;
		this.message = message;
	}
}
