/*
 * Reports a failed reset-code request on the UI thread: it dismisses the dialog, shows "Verify
 * failed: " followed by the service message, and clears codeSent.
 */
package no.pelnora.m2circle.ui.circle;

class RecoveryVerifyFailedRunnable implements Runnable {
	final RecoveryCodeCallback callback;
	
	private final String message;
	
	RecoveryVerifyFailedRunnable(RecoveryCodeCallback callback, String message){
		this.callback = callback;
		this.message = message;
	}

	@Override
	public void run() {
		callback.activity.dismissDialog();
		callback.activity.showMessage("Verify failed: " + message);
		callback.activity.codeSent = false;		
	}
}
