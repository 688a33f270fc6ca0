/*
 * Executor task queued by sendPingIfReady. It passes the offline server's address to the manager's
 * one-argument sendOfflineMessage, then logs whether the manager is ready.
 */
package no.pelnora.m2.core;

class PingTask implements Runnable {

	final OfflineManager offline;

	PingTask(OfflineManager ofl) {
		this.offline = ofl;
	}

	@Override
	public void run() {
		offline.sendOfflineMessage(offline.core.getPeerRegistry().getOfflineServer()
				.getAddress());

		if (OfflineManager.LOG.isDebugEnabled()) {
			OfflineManager.LOG.debug("send ping "
					+ offline.isReady());
		}
	}

}
