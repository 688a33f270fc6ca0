/*
 * Reports a failed reset on the UI thread using the service message. It then clears sendingCode,
 * dismisses the dialog and finishes the activity.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2circle.core.chatlibs.AppContext;

class ResetPasswordErrorRunnable implements Runnable {
	final ResetPasswordCallback callback;
	
	private final String message;
	
	ResetPasswordErrorRunnable(ResetPasswordCallback callback, String message){
		this.callback = callback;
		this.message = message;
	}

	@Override
	public void run() {
		AppContext.getInstance().logMessageWithContext(callback.owner.activity, message);
		callback.owner.activity.sendingCode = false;
		callback.owner.activity.dismissDialog();
		callback.owner.activity.finish();
	}
}
