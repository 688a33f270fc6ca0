package no.pelnora.c.a.transaction;

import no.pelnora.net.peer.transaction.packet.ResponseListener;
import no.pelnora.peer.Client;

/**
 * Hands one queued response to the listener.
 */
class DispatchTask implements Runnable {
	final ResponseDispatcher dispatcher;
	final ResponseListener listener;
	final Client response;

	DispatchTask(ResponseDispatcher dispatcher, ResponseListener listener, Client response) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.response = response;
	}

	@Override
	public void run() {
		listener.onResponse(response);
	}
}
