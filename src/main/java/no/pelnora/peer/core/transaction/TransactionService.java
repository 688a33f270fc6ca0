package no.pelnora.peer.core.transaction;

import no.pelnora.c.a.transaction.TransactionBase;
import no.pelnora.p2p.peer.transaction.TransactionWorker;
import no.pelnora.peer.PeerService;

/**
 * A transaction service on one channel: sessions to named peers, and requests answered by the
 * transaction createTransaction builds.
 */
public abstract class TransactionService extends TransactionWorker {

	public void init(PeerService service, int channelId) {
		listen(service, channelId);
	}

	public PeerService getPeerService() {
		return peerService;
	}

	public TransactionSession openSession(String peer, int channelId) {
		return (TransactionSession) openChannel(peer, channelId, null);
	}

	public int getSessionConfig() {
		return getServiceId();
	}

	public boolean isSessionValid(TransactionSession session) {
		return isOpenChannel(session);
	}

	public void close() {
		shutdown();
	}

	@Override
	public TransactionBase processRequest(String from, String function, byte[] data) {
		TransactionBase tx = createTransaction(from, function, data);
		return tx != null ? tx : super.processRequest(from, function, data);
	}

	public abstract TransactionBase createTransaction(String from, String function, byte[] data);
}
