package no.pelnora.p2p.peer.transaction;

/**
 * Receives the reply to a request sent on a channel opened with this callback.
 */
public interface MessageCallback {
	public void forwardMessage(String source, String peerId, String function, byte[] data);
}
