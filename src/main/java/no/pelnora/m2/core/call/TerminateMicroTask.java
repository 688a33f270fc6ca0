/*
 * Runs terminateMicrophone for one id on an executor thread, then clears terminatePending so
 * requestTerminate can queue work again.
 */
package no.pelnora.m2.core.call;

class TerminateMicroTask implements Runnable {

	private final String channelId;

	TerminateMicroTask(CallManager manager, String channelId) {
		this.manager = manager;
		this.channelId = channelId;
	}

	final CallManager manager;

	@Override
	public void run() {
		this.manager.terminateMicrophone(this.channelId);
		this.manager.terminatePending.set(false);
	}

}
