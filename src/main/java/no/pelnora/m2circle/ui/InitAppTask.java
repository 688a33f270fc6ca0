/*
 * Runs on the UI thread for onInitApp and only writes a log line.
 */
package no.pelnora.m2circle.ui;

class InitAppTask implements Runnable {

	final BaseMainActivity activity;
	InitAppTask(BaseMainActivity activity) {
	 this.activity = activity;
	}

	@Override
	public void run() {
		activity.log("application onInitApp");

		
	}

}
