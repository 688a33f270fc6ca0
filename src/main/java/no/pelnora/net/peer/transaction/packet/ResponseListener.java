package no.pelnora.net.peer.transaction.packet;

import no.pelnora.peer.Client;

/**
 * Handles one response taken from a dispatcher queue.
 */
public interface ResponseListener {
	public void onResponse(Client response);
}
