package no.pelnora.m2circle.ui.circle;

class ResetPasswordErrorRunnable implements Runnable {
	final ResetPasswordCallback callback;
	
	private final String message;
	
	ResetPasswordErrorRunnable(ResetPasswordCallback callback, String message){
		this.callback = callback;
		this.message = message;
	}

	@Override
	public void run() {
		callback.owner.activity.showError(message);
		callback.owner.activity.sendingCode = false;
		callback.owner.activity.dismissDialog();
		callback.owner.activity.finish();
	}
}
