package no.pelnora.net.peer.service;

import no.pelnora.c.a.transaction.Channel;
import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.p2p.peer.transaction.MessageCallback;
import no.pelnora.p2p.peer.transaction.TransactionWorker;
import no.pelnora.peer.PeerService;

/**
 * A service answering named calls from other peers on its own channel of its peer server.
 */
public abstract class AbstractService extends TransactionWorker {
	public static final int SERVICE_CHANNEL = 5000;
	protected PeerService peerServer;

	public PeerService getPeerServer() {
		return peerServer;
	}

	public String getLocalId() {
		return String.valueOf(SERVICE_CHANNEL);
	}

	public Channel openChannel(String peer, String localId, final TransactionListener listener) {
		return openChannel(peer, Integer.parseInt(localId), new MessageCallback() {
			@Override
			public void forwardMessage(String source, String peerId, String function, byte[] data) {
				listener.onResult(source, peerId, function, data);
			}
		});
	}

	/**
	 * Waits up to the given time for the peer service to be ready, then answers calls on the
	 * service channel.
	 */
	public PeerService waitForNetwork(PeerService service, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!service.isReady() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (service.isReady() && isClosed()) {
			listen(service, SERVICE_CHANNEL);
		}
		return service;
	}

	public void closeChannels() {
		shutdown();
	}

	@Override
	public TransactionBase processRequest(String fromId, String function, byte[] payload) {
		return onIncomingCall(fromId, function, payload);
	}

	public abstract TransactionBase onIncomingCall(String fromId, String function, byte[] payload);

	public abstract boolean isRunning();

	public abstract boolean isServerConnected();

	public abstract void log(String message);
}
