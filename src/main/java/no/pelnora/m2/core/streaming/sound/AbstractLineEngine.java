/*
 * Opens a Java Sound line in the engine's configured format and keeps it in a private field,
 * closing any line held from before. openLine picks a capture or a playback line by its flag, on
 * the named mixer when one is set. It also fills in the shared sample-trait fields that the level
 * detector reads. isCapturing opens a playback line on demand and reports whether one exists.
 */
package no.pelnora.m2.core.streaming.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public abstract class AbstractLineEngine extends AbstractSoundEngine {

	private Line line;

	public Line openLine(boolean sp, int bufferSize) throws LineUnavailableException {
		// Signed little-endian PCM with a fixed 2-byte frame, so 8000 Hz, 16-bit mono comes to
		// 16000 bytes per second.
		format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				getConfig().getSampleRate(), getConfig().getSampleSize(), getConfig().getChannels(), 2,
				getConfig().getSampleRate(), false);

		sixteenBit = format.getSampleSizeInBits() == 16;
		signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
		bigEndian = format.isBigEndian();

		if (line != null)
			line.close();

		Mixer mixer = null;
		if (mixerName != null) 
			mixer = AudioSystem.getMixer(AudioCommon.findMixerInfo(mixerName));

		Line.Info lineInfo = null;
		// false asks for a capture line and true for a playback line; a bufferSize of zero leaves
		// the size to the system.
		if (!sp) {
			if (bufferSize != 0)
				lineInfo = new DataLine.Info(TargetDataLine.class, format, bufferSize);
			else
				lineInfo = new DataLine.Info(TargetDataLine.class, format);
		} else {
			if (bufferSize != 0)
				lineInfo = new DataLine.Info(SourceDataLine.class, format, bufferSize);
			else
				lineInfo = new DataLine.Info(SourceDataLine.class, format);
		}
		if (mixer != null)
			line = mixer.getLine(lineInfo);
		else
			line = AudioSystem.getLine(lineInfo);

		line.open();
		return line;
	}

	public boolean isCapturing() {
		if (line == null) 
			try {
				openLine(true, 0);
			} catch (LineUnavailableException e1) {}
		return line == null ? false : true;
	}
}
