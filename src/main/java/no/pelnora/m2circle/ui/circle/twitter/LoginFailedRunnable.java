/*
 * Handles a failed login on the UI thread. It shows "Login failed...", dismisses progress,
 * finishes the sign-in activity and reopens CircleSelectionActivity with the same circle id under
 * "SELECTED_CIRCLE", so the user returns to the circle they picked.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.Intent;

import no.pelnora.m2circle.ui.circle.CircleSelectionActivity;

class LoginFailedRunnable implements Runnable {
	final LoginCallback callback;

	@Override
	public void run() {
		this.callback.task.showError("Login failed...");
		this.callback.task.dismissProgress();
		this.callback.task.activity.finish();
		Intent intent = new Intent(this.callback.task.activity, CircleSelectionActivity.class);
		intent.putExtra("SELECTED_CIRCLE", this.callback.task.activity.selectedCircleId);
		this.callback.task.activity.startActivity(intent);
	}

	LoginFailedRunnable(LoginCallback theCallback) {
		this.callback = theCallback;
	}
}
