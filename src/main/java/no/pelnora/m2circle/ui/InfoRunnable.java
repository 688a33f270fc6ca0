/*
 * Runnable that only writes the message to the activity's info log; nothing appears on screen.
 */
package no.pelnora.m2circle.ui;

class InfoRunnable implements Runnable {
	private final String message;

	InfoRunnable(final BaseMainActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	final BaseMainActivity activity;

	public void run() {
		this.activity.logInfo("Show info : " + this.message);

	}

}
