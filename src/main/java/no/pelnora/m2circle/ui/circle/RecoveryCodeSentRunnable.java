/*
 * Runs on the UI thread once the reset-code service opens; it dismisses the dialog and clears
 * codeSent.
 */
package no.pelnora.m2circle.ui.circle;

class RecoveryCodeSentRunnable implements Runnable {
	final RecoveryCodeCallback callback;
	
	RecoveryCodeSentRunnable(RecoveryCodeCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.dismissDialog();
		callback.activity.codeSent = false;		
	}
}
