/*
 * Tells the listener about an incoming call. It then polls every 100 ms, for up to timeoutMillis,
 * while any channel is still open and no accept or deny has been set. Closing all channels or an
 * interrupt also ends the wait. It then ends the request for the listener and acts on the final
 * action: accept starts speakers, and deny, no answer, or a failed start each go to
 * terminateMicrophone with a reason text.
 */
package no.pelnora.m2.core.call;

class ConfirmCallTask implements Runnable {

	private final String conversationId;

	ConfirmCallTask(CallManager manager, String conversationId) {
		this.manager = manager;
		this.conversationId = conversationId;
	}

	final CallManager manager;

	@Override
	public void run() {
		this.manager.getConversation().getListener().onCallRequest(this.conversationId);

		int cnt = CallManager.timeoutMillis;
		while ((cnt > 0)
				&& ((this.manager.getMicrophoneChannels().size() != 0) || (this.manager.getSpeakerChannels().size() != 0))
				&& (this.manager.getAction() != CallAction.AcceptCall)
				&& (this.manager.getAction() != CallAction.DenyCall)) {
			cnt -= 100;
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				break;
			}
		}
		this.manager.getConversation().getListener().onCallRequestEnd(this.conversationId);

		if (this.manager.getAction() == CallAction.AcceptCall) {
			if (!(this.manager.requestSpeaker()))
				this.manager.terminateMicrophone("cound not start call");
		} else if (this.manager.getAction() == CallAction.DenyCall)
			this.manager.terminateMicrophone("Reject call");
		else if (this.manager.getAction() == CallAction.NoAction)
			this.manager.terminateMicrophone("no action, reject call");
	}

}
