/*
 * Service callback for the reset-code request. Open and failure events are posted to the UI
 * thread, while close and cleanup act on the activity directly. Each path dismisses the dialog and
 * clears codeSent, and close also shows a success message.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;

class RecoveryCodeCallback implements ChatHandler {
	final RecoveryPasswordActivity activity;
	
	RecoveryCodeCallback(RecoveryPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void onOpen() {
		activity.runOnUiThread(new RecoveryCodeSentRunnable(this));
	}

	@Override
	public void onFail(int errorCode, String message) {
		activity.runOnUiThread(new RecoveryVerifyFailedRunnable(this, message));
	}

	@Override
	public void onClose() {
		activity.dismissDialog();
		activity.codeSent = false;
		activity.showMessage("Reset code is sent successfully");		
	}

	@Override
	public void onCleanup() {
		activity.dismissDialog();
		activity.codeSent = false;
	}
}
