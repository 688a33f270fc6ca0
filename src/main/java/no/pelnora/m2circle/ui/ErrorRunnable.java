/*
 * Reports an error by logging it as a warning through the activity, then passing it to
 * showMessage, which forwards it to AppContext.
 */
package no.pelnora.m2circle.ui;

class ErrorRunnable implements Runnable {
	private final String message;

	ErrorRunnable(final BaseMainActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	final BaseMainActivity activity;

	public void run() {
		this.activity.logWarning("Show error : " + this.message);
		this.activity.showMessage(this.message);
	}

}
