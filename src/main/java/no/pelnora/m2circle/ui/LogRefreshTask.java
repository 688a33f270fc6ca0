/*
 * Runnable that refreshes the log activity about once a second for as long as its log thread lives
 * and the activity is not finishing.
 */
package no.pelnora.m2circle.ui;

class LogRefreshTask implements Runnable {
	final LogActivity activity;

	LogRefreshTask(LogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		while (activity.logThread != null && activity.logThread.isAlive() && !activity.isFinishing()) {
			this.activity.refreshLog();
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				// An interrupt ends polling at once; because the loop sleeps, it blocks whatever
				// thread runs it.
				break;
			}
		}
	}
}
