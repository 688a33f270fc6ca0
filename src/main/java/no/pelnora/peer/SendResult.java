/*
 * Carries the outcome of one send through SocketStream: the target peer, a status that starts as
 * ok, an error text and an optional payload. Callers pass an instance in, the stream sets or
 * clears its peer and status, and isOk tests for the ok status.
 */
package no.pelnora.peer;

import no.pelnora.channel.PeerConnection;
import no.pelnora.net.peer.status.SendStatus;

public class SendResult {

	public static String OK = "ok";

	private byte[]		payload;

	private SendStatus	status			= SendStatus.ok;

	private String		errorMessage	= "";

	private PeerConnection	peer			= null;

	private long		timestamp		= 0;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public synchronized void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public synchronized void setStatus(SendStatus status) {
		this.status = status;
	}

	public synchronized void setPeer(PeerConnection peer) {
		this.peer = peer;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public SendStatus getStatus() {
		return this.status;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public PeerConnection getPeer() {
		return this.peer;
	}

	public boolean isOk() {
		return this.status == SendStatus.ok;
	}

	/**
	 * Only status and error text are restored; peer, payload and timestamp keep their values, so a
	 * peer set earlier stays attached.
	 */
	public void reset() {
		this.status = SendStatus.ok;
		this.errorMessage = "";
	}

}
