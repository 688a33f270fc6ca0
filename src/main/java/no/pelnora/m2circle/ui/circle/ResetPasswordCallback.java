/*
 * Service callback for the reset request started by ResetPasswordClickListener. Open posts the
 * success runnable and failure posts the error runnable to the UI thread. Close and cleanup both
 * cancel the resend timer, clear sendingCode, dismiss the dialog and finish the activity, running
 * directly on the calling thread.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.ChatHandler;
import no.pelnora.m2.core.NetspaceService;

class ResetPasswordCallback implements ChatHandler {
	final ResetPasswordClickListener owner;
	
	private final NetspaceService session;
	
	ResetPasswordCallback(ResetPasswordClickListener owner, NetspaceService session){
		this.owner = owner;		
		this.session = session;
	}

	@Override
	public void onOpen() {						
		owner.activity.runOnUiThread(new ResetPasswordSuccessRunnable(this, session));
	}

	@Override
	public void onFail(int errorCode, String message) {		
		owner.activity.runOnUiThread(new ResetPasswordErrorRunnable(this, message));
	}

	@Override
	public void onClose() {		
		owner.activity.resendTimer.cancel();
		owner.activity.sendingCode = false;
		owner.activity.dismissDialog();
		owner.activity.finish();
	}

	@Override
	public void onCleanup() {		
		owner.activity.resendTimer.cancel();
		owner.activity.sendingCode = false;
		owner.activity.dismissDialog();
		owner.activity.finish();
		
	}
	
}
