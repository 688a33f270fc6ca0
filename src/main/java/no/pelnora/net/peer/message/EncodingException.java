package no.pelnora.net.peer.message;

/** A value does not fit the wire field it is encoded into or decoded from. */
public class EncodingException extends Exception {

	public EncodingException(String message) {
		super(message);
	}
}
