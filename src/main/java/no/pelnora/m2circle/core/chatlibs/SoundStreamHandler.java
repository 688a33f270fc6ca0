/*
 * Supplies ChatManager's streaming service with audio engines: createAudio returns the microphone
 * engine from MicRecorder, and createAudioSink returns the playback engine from SpeakerPlayer,
 * each obtained through that class's static unregister method with the given config.
 */
package no.pelnora.m2circle.core.chatlibs;

import no.pelnora.m2.core.streaming.SpeakerRequestHandler;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.m2circle.core.audio.MicRecorder;
import no.pelnora.m2circle.core.audio.SpeakerPlayer;

class SoundStreamHandler extends SpeakerRequestHandler {
	final ChatManager owner;

	SoundStreamHandler(ChatManager owner, StreamingService streamingService) {
		super(streamingService);
		this.owner = owner;
	}

	@Override
	public SoundEngine createAudio(AudioConfig audioConfig) {
		return MicRecorder.unregister(audioConfig);
	}

	@Override
	public SoundEngine createAudioSink(AudioConfig audioConfig) {
		return SpeakerPlayer.unregister(audioConfig);
	}
}
