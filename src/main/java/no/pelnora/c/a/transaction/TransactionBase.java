package no.pelnora.c.a.transaction;

import no.pelnora.peer.SendResult;

/**
 * Base class for transactions.
 */
public abstract class TransactionBase {

	/**
	 * Public mutable flags; a new transaction starts ready and not failed.
	 */
	public boolean ready = true;

	public boolean failed = false;
	/**
	 * node repsonse message.
	 */
	private SendResult response;

	/**
	 * 
	 * @param response
	 *            Sets node repsonse message.
	 */
	public void setResponse(final SendResult response) {
		this.response = response;
	}

	/**
	 * the bytes to send to the node.
	 */
	private byte[] payload = new byte[0];

	/**
	 * 
	 * @param payload
	 *            node request message.
	 */
	public TransactionBase(final byte[] payload) {
		// Keeps the caller's array without copying it.
		this.payload = payload;
	}

	public TransactionBase() {
	}


	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Start execution.
	 */
	public abstract void execute();

	/**
	 * Cancel execution.
	 */
	public abstract void cancel();

	public byte[] getPayload() {
		return payload;
	}

	public SendResult getResponse() {
		return response;
	}

}
