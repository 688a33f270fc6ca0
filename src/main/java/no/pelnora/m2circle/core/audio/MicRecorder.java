/*
 * Captures mono microphone audio for the streaming sound engine through one shared object.
 * openMicrophone closes any earlier recorder and builds a new AudioRecord through startRecorder.
 * It tries the voice-communication source first and falls back to the plain microphone source if
 * that one is rejected. startRecorder attaches whichever echo canceler, noise suppressor and gain
 * control the device offers to the recorder's session, then starts recording. read pulls bytes
 * from the recorder, and closeMicrophone releases the effects before stopping the recorder;
 * speaker-side methods do nothing or return false.
 */
package no.pelnora.m2circle.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;
import android.util.Log;

import no.pelnora.m2.core.streaming.sound.AbstractSoundEngine;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.m2.core.streaming.sound.VoiceActivityDetector;

/**
 * Captures audio from the microphone with AudioRecord, enabling echo cancellation, noise
 * suppression and gain control where the device supports them.
 */
public class MicRecorder extends AbstractSoundEngine {

	String tag = MicRecorder.class.getName();
	AudioRecord recorder = null;
	/**
	 * Byte size from getMinBufferSize; it is 0 until the first open and is the value getFrameSize
	 * reports.
	 */
	int bufferSize = 0;

	AcousticEchoCanceler echoCanceler;

	NoiseSuppressor noiseSuppressor;

	AutomaticGainControl gainControl;
	/**
	 * Kept per object, so only the thread that makes the first read is raised to urgent-audio
	 * priority.
	 */
	private boolean priorityRaised = false;

	/**
	 * An exception from the AudioRecord constructor reaches openMicrophone, which treats
	 * IllegalArgumentException as a cue to try another source. The sample rate is cast to int, so
	 * a rate such as 8000.0 becomes 8000.
	 */
	private void startRecorder(int source) {
		bufferSize = AudioRecord.getMinBufferSize((int) getConfig().getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(source, (int) getConfig().getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_DEFAULT, bufferSize);

		if (AcousticEchoCanceler.isAvailable()) {
			echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
			echoCanceler.setEnabled(true);

			// The shared voice activity detector is switched off when hardware echo cancellation
			// exists and switched on when it does not.
			VoiceActivityDetector.getInstance().setEnabled(false);

			Log.i(tag, "AcousticEchoCanceler is available");
		} else {
			VoiceActivityDetector.getInstance().setEnabled(true);
			Log.w(tag, "AcousticEchoCanceler is not available on this device");
		}

		// Each effect is created only when isAvailable says so, so its field stays null otherwise
		// and closeMicrophone checks for null before releasing it.
		if (NoiseSuppressor.isAvailable()) {
			noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
			noiseSuppressor.setEnabled(true);

			Log.i(tag, "NoiseSuppressor is available");
		} else {
			Log.w(tag, "NoiseSuppressor is not available on this device");
		}

		if (AutomaticGainControl.isAvailable()) {
			gainControl = AutomaticGainControl.create(recorder.getAudioSessionId());
			gainControl.setEnabled(true);

			Log.i(tag, "AutomaticGainControl is available");
		} else {
			Log.w(tag, "AutomaticGainControl is not available on this device");
		}

		// Recording starts only after all available effects are bound to the session.
		recorder.startRecording();
		Log.d(tag, "mic started, buffersize " + bufferSize);
	}

	/**
	 * Shared instance that unregister creates on first use and returns on every later call.
	 */
	static SoundEngine cap;

	/**
	 * Despite the name this returns the one shared recorder, like SpeakerPlayer, and sets the
	 * config on it.
	 */
	public static SoundEngine unregister(AudioConfig config) {
		if (cap == null) {
			cap = new MicRecorder();
		}
		cap.setConfig(config);
		return cap;
	}

	@Override
	public boolean isCapturing() {
		return false;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		int bytesread = 0;
		try {
			if (recorder != null) {

				if (!priorityRaised) {
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
					priorityRaised = true;
				}

				// Negative results are AudioRecord error codes; they are logged and turned into 0,
				// so callers only ever see a byte count of 0 or more.
				bytesread = recorder.read(buffer, 0, length);
				if (bytesread < 0) {
					switch (bytesread) {
					case AudioRecord.ERROR_INVALID_OPERATION:
						Log.e(tag, "error reading: ERROR_INVALID_OPERATION");
						break;
					case AudioRecord.ERROR_BAD_VALUE:
						Log.e(tag, "error reading: ERROR_BAD_VALUE");
						break;
					default:
						Log.e(tag, "error reading: Unknown error: " + String.valueOf(bytesread));
					}
					bytesread = 0;
				}
			} else {
				Log.e(tag, "Mic recoreder no ready");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "Record sound error", e);
			bytesread = 0;
		}
		return bytesread;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) {}

	@Override
	public boolean hasMicrophone() {
		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean openMicrophone() {
		boolean success = false;

		Log.i(tag, "open microphone to speak");

		// startRecorder reads the sample rate from the config, so a default config is supplied
		// when none was set.
		if (getConfig() == null) {
			setConfig(new AudioConfig());
		}

		// Releases any previous recorder and effects first, so that a repeated open starts from a
		// fresh AudioRecord.
		closeMicrophone();

		if (recorder == null) {
			int source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

			// Runs at most twice: VOICE_COMMUNICATION first, then MIC if the first is rejected
			// with IllegalArgumentException; any other exception ends the attempts.
			while (true) {
				try {
					sixteenBit = true;
					signed = true;
					bigEndian = false;

					startRecorder(source);
					break;
				} catch (IllegalArgumentException e) {
					if (source == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
						// fall back to the plain microphone source
						source = MediaRecorder.AudioSource.MIC;
					} else {
						break;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					recorder = null;
					break;
				} catch (Exception e) {
					e.printStackTrace();
					recorder = null;
					break;
				}
			}
		}
		// Success is judged only by whether a recorder object ended up in the field.
		success = recorder != null;

		return success;
	}

	@Override
	public void closeMicrophone() {
		try {
			if (recorder != null) {

				// Teardown runs only for an initialized recorder: effects are released first, then
				// the recorder is stopped, released and cleared.
				if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
					Log.i(tag, "finalize microphone to speak");

					if (echoCanceler != null) {
						echoCanceler.release();
					}
					if (gainControl != null) {
						gainControl.release();
					}
					if (noiseSuppressor != null) {
						noiseSuppressor.release();
					}

					recorder.stop();
					recorder.release();
					recorder = null;
					Log.d(tag, "mic closed");
				}
			}
		} catch (Exception e) {
			Log.e(tag, "close mic error", e);
		}
	}

	@Override
	public boolean openSpeaker() {
		return false;
	}

	@Override
	public void closeSpeaker() {

	}

	/**
	 * Reports the minimum buffer size chosen at the last open, not a sample count.
	 */
	@Override
	public int getFrameSize() {
		return bufferSize;
	}

}
