/*
 * Contract the channel layer uses to start an engine, register or unregister channels, hand it
 * received frames and query its devices.
 */
package no.pelnora.m2.core.streaming.sound;

import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.peer.Frame;

public interface SoundEngine {
	public void start2();
	
	public void register(StreamChannel c);
	
	public void playPacket(StreamChannel c, Frame f);
	
	public void setConfig(AudioConfig cfg);
	
	void unregister(StreamChannel c);

	/**
	 * stops capturing
	 * it will free audio device
	 */
	void stop();
	
	boolean isCapturing();
	
	boolean hasMicrophone();
}
