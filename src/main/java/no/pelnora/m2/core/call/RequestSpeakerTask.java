/*
 * Runs requestSpeaker on an executor thread and reports a failure to the listener. It always
 * clears outgoingCallPending afterwards, so a new call can be requested.
 */
package no.pelnora.m2.core.call;

class RequestSpeakerTask implements Runnable {
	RequestSpeakerTask(CallManager manager) {
		this.manager = manager;
	}

	final CallManager manager;

	@Override
	public void run() {
		if (!(this.manager.requestSpeaker()))
			this.manager.conversation.getListener().onCallFailed("");
		this.manager.outgoingCallPending.set(false);
	}

}
