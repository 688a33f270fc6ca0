/*
 * Holds one incoming message: the client it arrived on, its id, the raw payload and the peer
 * connection, whose peer id getPeerName returns.
 */
package no.pelnora.peer;

import no.pelnora.channel.PeerConnection;

public class ReceivedMessage {

	final Client	connection;
	int				messageId		= 0;
	byte[]			payload;
	private PeerConnection peer;

	public ReceivedMessage(Client connection, PeerConnection peer, int messageId, byte[] payload) {
		this.connection = connection;
		this.messageId = messageId;
		this.payload = payload;
		this.peer = peer;
	}

	/**
	 * The client id of the peer the message came from.
	 */
	public String getPeerName() {
		return this.peer.getPeerId();
	}

	public byte[] getPayload() {
		return this.payload;
	}

}
