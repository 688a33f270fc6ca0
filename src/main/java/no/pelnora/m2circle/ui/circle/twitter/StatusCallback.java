/*
 * Records an invitation outcome in its SendInvitationTask by setting both success and
 * resultMessage; each call overwrites both fields, so only the last result is kept.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import no.pelnora.m2.social.ResultCallback;

class StatusCallback implements ResultCallback {
	final SendInvitationTask task;

	@Override
	public void onSuccess(String result) {
		this.task.success = true;
		this.task.resultMessage = result;
	}

	@Override
	public void onFailure(String result) {
		this.task.success = false;
		this.task.resultMessage = result;
	}

	StatusCallback(SendInvitationTask theTask) {
		this.task = theTask;
	}
}
