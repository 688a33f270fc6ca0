/*
 * Holds mutable per-channel state: endpoint, name, session id, key material, an encrypted payload
 * and pause and close flags, each set through a plain setter. reset drops the key material,
 * payload and endpoint but keeps the name and session id, and records the reset time.
 */
package no.pelnora.channel;

import java.util.concurrent.atomic.AtomicLong;

import no.pelnora.stream.address.HostEndpoint;
import no.pelnora.c.a.e.attribute.SessionKeyAttribute;

public class ChannelState {

	private HostEndpoint address; 
	private String name = ""; 

	private boolean active = true; 
	/**
	 * Milliseconds since the epoch, written by reset.
	 */
	private AtomicLong lastActivity = new AtomicLong(); 
	SessionKeyAttribute keyInfo = null; 
	byte[] cipherKey = null; 

	private boolean paused = false; 
	private byte[] cipherPayload = null; 
	private boolean closing = false;

	private String sessionId;

	public ChannelState(String name, String sessionId) {
		this.name = name;
		this.sessionId = sessionId;
	}

	public HostEndpoint getAddress() {
		return address;
	}

	public void setAddress(HostEndpoint address) {
		this.address = address;
	}


	public void setKeyInfo(SessionKeyAttribute keyAttribute) {
		this.keyInfo = keyAttribute;
	}

	public void setPaused(boolean b) {
		this.paused  = b;
	}

	public void setCipherKey(byte[] data) {
		this.cipherKey = data;
	}

	public void activate() {
		active = true;
	}

	public void setClosing(boolean b) {
		this.closing = b;
	}

	public void setCipherPayload(	byte[] data) {
		this.cipherPayload = data;
	}

	public void reset() {
		cipherKey = null;
		cipherPayload  = null;
		keyInfo = null;
		address  = null;
		lastActivity.set(System.currentTimeMillis());
	}

	/**
	 * A pause only blocks while the channel is not closing: paused with closing also set gives
	 * false.
	 */
	public boolean isBlocked() {		
		return paused && !closing;
	}

	public byte[] getCipherPayload() {
		return cipherPayload;
	}



}
