/*
 * Capture side of the engine pair. It opens a TargetDataLine through openLine, starts it and hands
 * raw bytes to MicrophoneWorker through read. The playback methods are empty and openSpeaker
 * returns false, so start2 on this engine starts only the microphone worker. getInstance keeps one
 * shared engine and replaces its config on each call.
 */
package no.pelnora.m2.core.streaming.sound;

import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.peer.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicrophoneEngine extends AbstractLineEngine {
	private static final Logger log3=LoggerFactory.getLogger(MicrophoneEngine.class);
	/**
	 * Separate from the base class's private line; openMicrophone stores openLine's result here.
	 */
	public TargetDataLine line;
	
	public static SoundEngine getInstance(AudioConfig cfg) {
		if(microphoneInstance==null){
			microphoneInstance=new MicrophoneEngine();
		}
		microphoneInstance.setConfig(cfg);
		return microphoneInstance;
	}
	
	
	@Override
	public final void playPacket(StreamChannel c, Frame f) {}

	@Override
	public final void write(byte[] b, int off, int len) {}

	@Override
	public final boolean isCapturing() {
		return false;
	}

	@Override
	public boolean hasMicrophone() {
		try {
			// Probes by opening a capture line; a LineUnavailableException is reported as no
			// microphone.
			Line l=openLine(false, 0);
			if (l!=null) {
				return true;
			}
		} catch (LineUnavailableException e) {}
		return false;
	}


	@Override
	public int read(byte[] b, int off, int len) {
		// Fills the buffer from index 0, and returns 0 when no line is open.
		return line!=null?line.read(b, 0, len):0;
	}


	@Override
	public boolean openMicrophone() {
		try {
			// An earlier line is stopped and closed before a new one is opened, so repeated opens
			// hold one device at a time.
			if (line!=null) {
				line.stop();
				line.close();
			}
			
			line= (TargetDataLine) openLine(false, 0);
			if (line!=null) {
				line.open();
				line.start();
			}
			if (log3.isDebugEnabled()) log3.debug("open microphone");
			return true;
		} catch (LineUnavailableException e) {
			log3.warn("Start listen, but no line awail");
		}
		return false;
	}
	


	@Override
	public void closeMicrophone() {
		if (line!=null) {
			line.stop();
			line.close();
			line=null;
			if (log3.isDebugEnabled()) log3.debug("close microphone");
		}
	}

	@Override
	public final boolean openSpeaker() {
		return false;
	}
	
	@Override
	public final void closeSpeaker() {
	}
}
