/*
 * Runs on the UI thread once the reset service opens. It stops the resend countdown, shows a
 * starting message, and opens MemberSelectActivity3 with the session, dismissing the dialog both
 * before and after that call. This runnable does not finish the activity.
 */
package no.pelnora.m2circle.ui.circle;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.ui.conv.MemberSelectActivity3;

class ResetPasswordSuccessRunnable implements Runnable {
	final ResetPasswordCallback task;
	
	private final NetspaceService session;
	
	ResetPasswordSuccessRunnable(ResetPasswordCallback task, NetspaceService session){
		this.task = task;
		this.session = session;
	}

	@Override
	public void run() {
		task.owner.activity.resendTimer.cancel();
		task.owner.activity.dismissDialog();
		task.owner.activity.showMessage("Service is starting...");
		MemberSelectActivity3.open(task.owner.activity, session);
		task.owner.activity.dismissDialog();
	}
}
