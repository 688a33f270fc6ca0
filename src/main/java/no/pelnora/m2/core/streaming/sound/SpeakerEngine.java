/*
 * Playback side of the engine pair: it opens a SourceDataLine once, and SpeakerWorker writes
 * queued packet bytes into it. The capture methods return false or do nothing, so start2 starts
 * only the speaker worker. getInstance shares one engine and replaces its config on each call.
 */
package no.pelnora.m2.core.streaming.sound;

import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeakerEngine extends AbstractLineEngine {

	private static final Logger log4 = LoggerFactory
			.getLogger(SpeakerEngine.class);

	public static SoundEngine getInstance(AudioConfig cfg) {
		if (speakerInstance == null) {
			speakerInstance = new SpeakerEngine();
		}
		speakerInstance.setConfig(cfg);
		return speakerInstance;
	}

	SourceDataLine line;
	

	@Override
	public final int read(byte[] b, int off, int len) {
		return 0;
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		if(line!=null) {
				// A stopped line is restarted before len bytes are written from index 0.
				if(!line.isRunning()) {
					line.start();
				}
				line.write(b, 0, len);
		}
	}

	@Override
	public final boolean hasMicrophone() {
		return false;
	}

	@Override
	public final boolean openMicrophone() {
		return false;
	}
	
	@Override
	public final void closeMicrophone() {}

	@Override
	public boolean openSpeaker() {
		if(line==null){
			try {
				line = (SourceDataLine) openLine(true, 0);
				line.start();
				if (log4.isDebugEnabled())
					log4.debug("open speakerline");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			return true;
		}
		return false;
	}

	@Override
	public void closeSpeaker() {
		try {
			if (line != null) {
				// drain blocks until the queued audio has played, so the tail is heard before the
				// line closes.
				line.drain();
				line.stop();
				line.close();
				line=null;
				if (log4.isDebugEnabled())
					log4.debug("stop speakerline");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
