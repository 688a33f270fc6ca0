/*
 * Holds either text, marked unverified, or bytes with a security mode, which leave verified at its
 * default of true.
 */
package no.pelnora.m2.core;

import no.pelnora.m2.core.call.SecurityMode;

public class Envelope {

	public boolean verified = true;

	public String text;

	public SecurityMode mode;

	public byte[] data;

	public Envelope(String text) {
	    this.text = text;
	    this.verified = false;
	}

	public Envelope(SecurityMode mod, byte[] b) {
	    this.mode = mod;
	    this.data = b;
	}

}
