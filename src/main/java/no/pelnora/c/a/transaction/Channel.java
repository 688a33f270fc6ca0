/*
 * Contract for a named, addressed transport that sends requests or packets to peers, can wait for
 * a reply, and reports outcomes as SendResult.
 */
package no.pelnora.c.a.transaction;

import no.pelnora.peer.SendResult;
import no.pelnora.protocol.packet.ConnectPacket;

/**
 * Supplies feature to receive peer transactions.
 */
public interface Channel {

	String getName();

	SendResult sendRequest(final String peerID, final byte[] packet);

	void send(final ConnectPacket packet);

	SendResult sendAndAwait(final String string, final byte[] payload);

	String getAddress();

	void close();

    SendResult receive();


}
