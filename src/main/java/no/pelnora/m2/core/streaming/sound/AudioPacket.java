/*
 * Wraps a received frame and records whether it directly follows the previous packet.
 */
package no.pelnora.m2.core.streaming.sound;

import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.peer.Frame;

public class AudioPacket {
	
	private AtomicBoolean inSequence=new AtomicBoolean();
	private AtomicBoolean played=new AtomicBoolean();
	
	public AudioPacket(Frame f, AudioPacket prev, int pdelay){
		packet=f;
		
		if(prev!=null){
			// A previous sequence of 41 and a frame sequence of 42 set inSequence to true, and the
			// same value is stored in the previous packet's played flag.
			inSequence.set(prev.getSequence()==packet.getSeq()-1);
			prev.setNextInSequence(inSequence.get());
		}
	}
	
	public void setNextInSequence(boolean b) {
		played.set(b);
	}
	
	private Frame packet;

	public byte[] getData() {
		return packet.getPayload();
	}

	public long getSequence() {
		return packet.getSeq();
	}
}
