/*
 * Timer callback for the resend countdown. A TimerTask runs on the timer's own thread, so each
 * tick is handed to the UI thread, where the label can be changed.
 */
package no.pelnora.m2circle.ui.circle;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
	final RecoveryPasswordActivity activity;
		
	CountdownTimerTask(RecoveryPasswordActivity activity){
		this.activity = activity;		
	}

	@Override
	public void run() {
		activity.runOnUiThread(new CountdownTickRunnable(this));
	}
}
