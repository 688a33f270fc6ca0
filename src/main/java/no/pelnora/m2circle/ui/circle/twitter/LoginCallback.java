/*
 * Receives the service start events for AccessTokenTask. Open and fail events are posted to the UI
 * thread as LoginSuccessRunnable and LoginFailedRunnable, and close events are ignored.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.Intent;

import no.pelnora.m2.core.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.ui.M2CircleMain;

class LoginCallback implements ChatHandler {
	final AccessTokenTask task;

	@Override
	public void onOpen() {
		this.task.activity.runOnUiThread(new LoginSuccessRunnable(this));
	}

	@Override
	public void onFail(int errorCode, String errorMsg) {
		this.task.activity.runOnUiThread(new LoginFailedRunnable(this));
	}

	@Override
	public void onClose() {
	}

	/**
	 * Dismisses progress, finishes the sign-in activity and opens TwitterMainActivity, except for
	 * the discreet and m2circle app types, which open M2CircleMain instead.
	 */
	@Override
	public void onCleanup() {
		this.task.dismissProgress();
		this.task.activity.finish();
		if (AppContext.getInstance().getAppType() != AppType.discreet
				&& AppContext.getInstance().getAppType() != AppType.m2circle) {
			Intent intent = new Intent(this.task.activity, TwitterMainActivity.class);
			this.task.activity.startActivity(intent);
		} else {
			Intent intent = new Intent(this.task.activity, M2CircleMain.class);
			this.task.activity.startActivity(intent);
		}

	}

	LoginCallback(AccessTokenTask theTask) {
		this.task = theTask;
	}
}
