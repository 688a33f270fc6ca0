/*
 * Plays mono 16-bit PCM through an AudioTrack on the voice-call stream, as one shared object
 * handed out by unregister. openSpeaker creates the track once. write starts playback when needed
 * and writes the given byte range, and closeSpeaker stops, flushes and releases the track so that
 * the next openSpeaker builds a new one. Microphone-side methods do nothing, and read always
 * returns 0.
 */
package no.pelnora.m2circle.core.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import no.pelnora.m2.core.streaming.sound.AbstractSoundEngine;
import no.pelnora.m2.core.streaming.sound.AudioConfig;

public class SpeakerPlayer extends AbstractSoundEngine {

	String tag = SpeakerPlayer.class.getName();
	private AudioTrack track;
	int bufferSize;
	static SpeakerPlayer instance;
	/**
	 * Per object, so only the thread making the first write gets urgent-audio priority.
	 */
	private boolean priorityRaised = false;

	public static SpeakerPlayer unregister(AudioConfig config) {
		if (instance == null) {
			instance = new SpeakerPlayer();
		}
		instance.setConfig(config);
		return instance;
	}

	@Override
	public boolean isCapturing() {
		return true;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		return 0;
	}

	/**
	 * Logs only the playing, paused and stopped states; any other value logs nothing.
	 */
	void logPlayState(int s) {
		if (s == AudioTrack.PLAYSTATE_PLAYING) {
			Log.d(tag, "------------ track status ------------" + "playing ");
		} else if (s == AudioTrack.PLAYSTATE_PAUSED) {
			Log.d(tag, "------------ track status ------------" + "paused ");
		} else if (s == AudioTrack.PLAYSTATE_STOPPED) {
			Log.d(tag, "------------ track status ------------" + "stopped ");
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		try {
			if (track != null) {
				if (!priorityRaised) {
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
					priorityRaised = true;
				}

				// Playback is started whenever the track is not playing, so the first write after
				// open, or after a pause, resumes it.
				if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					track.play();
				}

				if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					// Writes only the requested range of the buffer.
					int ok = track.write(buffer, offset, length);
					// Only the three AudioTrack error codes lead to an openSpeaker call; a short
					// positive count is not acted on.
					if (ok != length) {
						if (ok == AudioTrack.ERROR_INVALID_OPERATION) {
							Log.w(tag, "track write ERROR_INVALID_OPERATION");

							openSpeaker();
						} else if (ok == AudioTrack.ERROR_BAD_VALUE) {
							Log.w(tag, "track write ERROR_BAD_VALUE");

							openSpeaker();
						} else if (ok == AudioTrack.ERROR) {
							Log.w(tag, "track write GENERAL ERROR");

							openSpeaker();
						}
					}
				} else {
					logPlayState(track.getPlayState());
				}
			} else {
				Log.w(tag, "Track not set");
			}
		} catch (Exception e) {
			Log.w(tag, "write sound ", e);
		}
	}

	@Override
	public boolean hasMicrophone() {
		return false;
	}

	@Override
	public boolean openMicrophone() {
		return false;
	}

	@Override
	public void closeMicrophone() {

	}

	@Override
	public boolean openSpeaker() {
		boolean ok = false;
		try {

			closeMicrophone();

			// A track is built only when none exists, so calling this while a track is open
			// changes nothing.
			if (track == null) {
				sixteenBit = true;
				signed = true;
				bigEndian = false;

				Log.i(tag, "start speaker...");

				// The track buffer is twice the reported minimum; for example, a minimum of 640
				// bytes gives a 1280-byte streaming buffer.
				bufferSize = AudioTrack.getMinBufferSize((int) getConfig().getSampleRate(),
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, (int) getConfig()
						.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						bufferSize * 2, AudioTrack.MODE_STREAM);
			}

			ok = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;

	}

	@Override
	public void closeSpeaker() {

		if (track != null) {
			Log.i(tag, "finalize speaker...");
			try {
				track.stop();
				track.flush();
				track.release();
				track = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(tag, "finalize speaker error ", e);
			}
		}
		Log.d(tag, "closed");
	}

	@Override
	public int getFrameSize() {
		return bufferSize;
	}

}
