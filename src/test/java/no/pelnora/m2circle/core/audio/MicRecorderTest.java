package no.pelnora.m2circle.core.audio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

@RunWith(RobolectricTestRunner.class)
public class MicRecorderTest {

    @Test
    public void theLiveMicrophoneIsTheOneTheAppStops() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/mic" + System.nanoTime() + "/m2").getAbsolutePath());
        SoundEngine mic = MicRecorder.unregister(new AudioConfig());
        assertTrue(mic == MicRecorder.unregister(new AudioConfig()));
        mic.start2();
        final MicRecorder recorder = (MicRecorder) mic;
        assertTrue(recorder.recorder != null);

        ChatManager.getInstance().stop();
        assertTrue(Start.idleUntil(() -> recorder.recorder == null, 5000));
        assertNull(recorder.recorder);
    }
}
