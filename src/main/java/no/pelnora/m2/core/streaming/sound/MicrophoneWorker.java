/*
 * Capture loop that start2 runs on its own thread. While the engine runs, it reads a buffer from
 * the microphone, optionally gates it through the voice activity detector, and sends it to each
 * eligible registered channel. On exit it closes the microphone and clears workerRunning, which
 * flush waits on.
 */
package no.pelnora.m2.core.streaming.sound;

import static no.pelnora.m2.core.streaming.sound.AbstractSoundEngine.log;

import java.util.ArrayList;
import java.util.List;

import no.pelnora.m2.core.streaming.StreamChannel;
import no.pelnora.m2.core.streaming.StreamingService;

public class MicrophoneWorker implements Runnable {

	final AbstractSoundEngine engine;

	protected MicrophoneWorker(AbstractSoundEngine j) {
		this.engine = j;
	}

	private void handleFrame(float l, long s, boolean b) {
	}

	private void broadcast(byte[] b) {
		// Iterates over a snapshot list of the registered channels.
		List<StreamChannel> l=new ArrayList<StreamChannel>(engine.listeners.values());
		for (StreamChannel c : l) {
			// A channel receives data only when it is opened, not in speaker mode, not active, and
			// its session has channels; every send uses sequence 0.
			if (!c.isSpeakerMode() && c.isOpened() && !c.isActive() && c.getSession().hasChannels()) {
				c.recordReceived(b.length);
				engine.sendMicData(c, 0, b);
			}
		}
	}

	 
	@Override
	public void run() {
		int bufferSize = StreamingService.bufferSize;
		if (log.isDebugEnabled())
			log.debug("michrophone is listening.....");
		int frameSeqSent = 0;
		long seq=0;
		engine.workerRunning.set(true);
		while (engine.running.get()) {
			try {
				byte[] buffer = new byte[bufferSize];
				int c = engine.read(buffer, 0, bufferSize);
				if (c > 0 && buffer != null) {
					if (VoiceActivityDetector.getInstance().isEnabled()) {
						float l = VoiceActivityDetector.getInstance()
								.computeRms(buffer, engine.sixteenBit,
										engine.signed, engine.bigEndian);
						// A buffer with an RMS of 0.002 or less counts as silence and is never
						// sent. A louder buffer is sent when isVoice returns false.
						if (l > 0.002F) {
							if (!VoiceActivityDetector.getInstance().isVoice(l)) {
								if (frameSeqSent == 0 && log.isTraceEnabled()) {
									log.debug("do SEND " + l);
								}
								// frameSeqSent only tracks whether the previous buffer was sent,
								// so the trace logs fire on changes.
								frameSeqSent = 1;
								handleFrame(l, seq++, true);
								broadcast(buffer);
							} else {
								handleFrame(l, seq++, false);
								if (log.isTraceEnabled() && frameSeqSent > 0) {
									log.debug("MUTE MIC" + l);
								}
								frameSeqSent = 0;
							}
						} else {
							if (log.isTraceEnabled() && frameSeqSent > 0)
								log.debug("NOT send, low volume " + l);
							frameSeqSent = 0;
						}
					} else {
						broadcast(buffer);
					}
				}
				Thread.yield();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		engine.closeMicrophone();
		engine.workerRunning.set(false);
		if (log.isDebugEnabled())
			log.debug("michrophone is STOPPED.....");
	}
}
