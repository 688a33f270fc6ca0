/*
 * Runs one tick of the resend countdown on the UI thread, using the activity's label and its
 * shared seconds counter.
 */
package no.pelnora.m2circle.ui.circle;

class CountdownTickRunnable implements Runnable {
	final CountdownTimerTask task;
	
	CountdownTickRunnable(CountdownTimerTask task){
		this.task = task;
	}

	@Override
	public void run() {
		// The post-decrement shows the old value. Starting at 3, the label reads "3 secs", then "2
		// secs", then "1 secs"; at that point the counter reaches 0, the timer stops and the label
		// is cleared.
		task.activity.timeCounterLabel.setText(String.valueOf(task.activity.resendSecondsLeft--) + " secs");				
		if(task.activity.resendSecondsLeft == 0) {
			task.activity.resendTimer.cancel();
			task.activity.timeCounterLabel.setText("");
		}
	}
}
