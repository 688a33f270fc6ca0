/*
 * A Frame is one unit read from a SocketStream: the session it came from, label, tag, type,
 * sequence number, declared length and payload bytes.
 */
package no.pelnora.peer;

public class Frame {
	
	final SocketStream session;
	private String label = "";
	String tag = "";
	private long seq = 0;
	private long length = 0;
	int type = 0;
	/**
	 * Set when the Frame object is built, so it marks when this side created it, not a time
	 * carried in the data.
	 */
	private long timestamp = System.currentTimeMillis();
	byte[] payload;
	
	public Frame(SocketStream session, String label, String tag, int type, long seq, long length, byte[] payload) {
		this.session = session;
		this.label = label;
		this.tag = tag;
		this.type = type;
		this.seq = seq;
		this.length = length;
		this.payload = payload;
	}
	
	public long getSeq() {return seq;}
	
	public byte[] getPayload() {return payload;}
	
	public long getTimestamp() {return timestamp;}
	
	
	
	

}
