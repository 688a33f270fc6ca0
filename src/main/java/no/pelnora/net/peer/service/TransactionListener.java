package no.pelnora.net.peer.service;

/**
 * Receives the reply to a request; the key names the request it answers.
 */
public interface TransactionListener {
	public void onResult(String key, String from, String function, byte[] response);
}
