/*
 * Runs on the UI thread for onStopApp and only writes a log line.
 */
package no.pelnora.m2circle.ui;

class StopAppTask implements Runnable {

	final BaseMainActivity activity;
 
		StopAppTask(BaseMainActivity activity) {
	 this.activity = activity;
	}

	@Override
	public void run() {
		
		activity.log("application onStopApp");

	}

}
