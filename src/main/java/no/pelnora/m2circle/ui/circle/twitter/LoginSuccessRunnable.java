/*
 * After a successful open it dismisses progress and shows the starting message through showError,
 * which here carries a normal message, not an error.
 */
package no.pelnora.m2circle.ui.circle.twitter;

class LoginSuccessRunnable implements Runnable {
	final LoginCallback callback;

	@Override
	public void run() {
		this.callback.task.dismissProgress();
		this.callback.task.showError("Verify succeeded. Service is starting...");
	}

	LoginSuccessRunnable(LoginCallback theCallback) {
		this.callback = theCallback;
	}
}
