package no.pelnora.peer.core.transaction;

import no.pelnora.peer.SendResult;

/**
 * A session to one peer: send waits for the reply, which comes back as the result payload.
 */
public interface TransactionSession {
	public SendResult send(String method, byte[] payload);
}
