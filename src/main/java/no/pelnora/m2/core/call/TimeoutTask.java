/*
 * Waits for an outgoing call's outcome and reports it to the listener. It polls every 100 ms for
 * up to timeoutMillis plus 2000 ms (32000 ms, or 320 polls, by default). The wait stops early when
 * timeoutPending is cleared, when all channels close, or when both directions are open. Both open
 * means success, all closed before the wait ends means expired, and anything else means busy.
 * Afterwards, a microphone channel left with no speaker channel is terminated.
 */
package no.pelnora.m2.core.call;

import no.pelnora.m2.core.streaming.ResultCodes;

class TimeoutTask implements Runnable {

	private final String conversationId;

	TimeoutTask(CallManager manager, String conversationId) {
		this.manager = manager;
		this.conversationId = conversationId;
	}

	final CallManager manager;

	@Override
	public void run() {
		// stays true only when all channels closed before the wait ended
		boolean success = true;
		boolean bothActive = false;
		int cnt = CallManager.timeoutMillis + 2000;
		while (true) {
			if (cnt <= 0 || !this.manager.isTimeoutPending()) {
				success = false;
				break;
			}
			cnt -= 100;
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
			}
			if ((this.manager.getMicrophoneChannels().size() == 0) && (this.manager.getSpeakerChannels().size() == 0)) {
				break;
			} else if ((this.manager.getMicrophoneChannels().size() > 0)
					&& (this.manager.getSpeakerChannels().size() > 0)) {
				bothActive = true;
				success = false;
				break;
			}
		}

		if (bothActive || ((this.manager.getMicrophoneChannels().size() > 0) && (this.manager.getSpeakerChannels()
				.size() > 0)))
			this.manager.getConversation().getListener()
					.onCallResult(this.conversationId, ResultCodes.successResult);
		else if (success)
			this.manager.getConversation().getListener()
					.onCallResult(this.conversationId, ResultCodes.expiredResult);
		else {
			this.manager.getConversation().getListener()
					.onCallResult(this.conversationId, ResultCodes.busyResult);
		}
		if ((this.manager.getMicrophoneChannels().size() > 0) && (this.manager.getSpeakerChannels().size() == 0))
			this.manager.terminateMicrophone("clean up");
	}

}
