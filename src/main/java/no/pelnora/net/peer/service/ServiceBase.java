package no.pelnora.net.peer.service;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.p2p.peer.transaction.TransactionWorker;
import no.pelnora.peer.PeerService;
import no.pelnora.peer.SocketStream;
import no.pelnora.peer.core.transaction.TransactionSession;

/**
 * A service on one channel that answers control messages and opens media streams to peers.
 */
public abstract class ServiceBase extends TransactionWorker {

	public void start(PeerService service, int port, int timeout) {
		this.timeout = timeout;
		if (isClosed()) {
			listen(service, port);
		}
	}

	public void stop() {
		shutdown();
	}

	public ServiceBase getEndpoint() {
		return this;
	}

	public SocketStream openStream(String peerId, int localPort, int remotePort) {
		return peerService.createSession(peerId, localPort, remotePort);
	}

	public String getLocalId() {
		return getDescription();
	}

	public int getLocalAddress() {
		return getServiceId();
	}

	public String getServiceName() {
		return getDescription() + ":" + getServiceId();
	}

	public TransactionSession getConnection(String peerId, int serviceId) {
		return (TransactionSession) openChannel(peerId, serviceId, null);
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRetryCount(int retryCount) {
		this.retries = retryCount;
	}

	@Override
	public byte[] handleRequest(String peerId, String function, byte[] data) {
		return onMessage(peerId, function, data);
	}

	@Override
	public TransactionBase processRequest(String peerId, String function, byte[] data) {
		TransactionBase tx = onTransaction(peerId, function, data);
		return tx != null ? tx : super.processRequest(peerId, function, data);
	}

	public abstract byte[] onMessage(String method, String action, byte[] data);

	public abstract TransactionBase onTransaction(String method, String action, byte[] data);
}
