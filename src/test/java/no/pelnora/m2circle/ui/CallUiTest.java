package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.ResultCodes;
import no.pelnora.m2.core.streaming.SpeakerRequestHandler;
import no.pelnora.m2.core.streaming.StreamingService;
import no.pelnora.m2.core.streaming.sound.AudioConfig;
import no.pelnora.m2.core.streaming.sound.SoundEngine;
import no.pelnora.m2.netspace.Dispatcher;
import no.pelnora.m2.netspace.EventListener;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.audio.MicRecorder;
import no.pelnora.m2circle.core.audio.SpeakerPlayer;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.stubs.OfflineStore;
import no.pelnora.util.StringCodec;

/**
 * Voice calls: alice (a node of her own) calls bob (this app) over loopback, both signed in behind the
 * licence check; and the app's call screens for the call events the engine sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallUiTest {
    static final String CIRCLE = "c-call";
    Start.Chain chain;
    Context app;
    AudioManager audio;
    DirectoryPeer directory;
    OfflineStore offline;
    Alice alice;
    NetspaceService aliceNode, bobNode;
    /** The sample each phone's microphone records (the first +1000, the other -1000), and what each speaker played. */
    final Map<AudioRecord, Short> mics = new ConcurrentHashMap<AudioRecord, Short>();
    final AtomicInteger recorders = new AtomicInteger();
    final Map<AudioTrack, Set<Short>> heard = new ConcurrentHashMap<AudioTrack, Set<Short>>();

    /** alice: a member on another phone (its own microphone and speaker), recording her call events. */
    static class Alice extends Circles.Manager {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (!method.getName().equals("createListener")) {
                return super.invoke(proxy, method, args);
            }
            return new Circles.Recorder((Dispatcher) proxy, events) {
                public void onTalking(String peerId) {
                    events.add("onTalking " + peerId);
                }

                public void onCallFailed(String peerId, int code) {
                    events.add("onCallFailed " + code);
                }

                public void onCallEnded(String peerId) {
                    events.add("onCallEnded " + peerId);
                }
            };
        }

        @Override
        public SpeakerRequestHandler createStreamHandler(StreamingService streamer) {
            return new SpeakerRequestHandler(streamer) {
                final MicRecorder mic = new MicRecorder();
                final SpeakerPlayer speaker = new SpeakerPlayer();

                public SoundEngine createAudio(AudioConfig format) {
                    return mic;
                }

                public SoundEngine createAudioSink(AudioConfig format) {
                    return speaker;
                }
            };
        }
    }

    @Before
    public void start() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/call" + System.nanoTime() + "/m2").getAbsolutePath());
        chain = Start.launch();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // every tone and ringtone plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // phones with echo cancellation, whose microphones record a steady tone in real time
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "aec", "test"));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                short sample = mics.computeIfAbsent(record, r -> (short) (recorders.getAndIncrement() == 0 ? 1000 : -1000));
                for (int i = 0; i + 1 < size; i += 2) {
                    buffer[offset + i] = (byte) sample;
                    buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(size / 16); // 8 kHz, 16 bit: 16 bytes a millisecond
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard
                .computeIfAbsent(track, t -> ConcurrentHashMap.newKeySet()).add((short) ((data[0] & 0xff) | (data[1] << 8))));
    }

    @After
    public void stop() {
        if (alice != null) {
            aliceNode.stopService();
            bobNode.stopService();
            alice.getSettings().stopAll();
            offline.stop();
            directory.stop();
        }
    }

    /** Signs a member in to the circle, its node started behind the licence check. */
    NetspaceService signIn(NetspaceService service, String name) throws Exception {
        Credentials user = new Credentials(name);
        user.setUserName(name);
        user.setPassword(StringCodec.encode(name));
        user.setEnabled(true);
        directory.addAccount(name, StringCodec.encode(name));
        Circles.Handler handler = new Circles.Handler();
        service.getPeerRegistry().setSettings(user);
        Circles.startNode(service.getPeerServer(), name);
        service.start(handler, new ActionRequest(ActionType.LOGIN, "", ""));
        assertEquals(name, "open", Circles.await(handler.events, "", 15000));
        assertTrue(Circles.waitFor(service::isRunning, 10000));
        return service;
    }

    /** alice and bob in one circle, talking in a conversation: alice's side of it. */
    Conversation aliceAndBob() throws Exception {
        Circles.network();
        directory = DirectoryPeer.start(CIRCLE);
        offline = OfflineStore.start(CIRCLE);
        bobNode = signIn(Screens.load(Circles.circle(CIRCLE, "Calls", Provider.manual)), "bob");
        alice = new Alice();
        alice.loadNetspace(Circles.circle(CIRCLE, "Calls", Provider.manual), true);
        aliceNode = signIn(alice.getNetspace(CIRCLE), "alice");
        Conversation toBob = aliceNode.openConversation(new Contact("bob"));
        toBob.sendText("hi", CacheItem.defaultTtl);
        assertTrue(Start.idleUntil(() -> bobNode.findConversation("alice") != null, 20000));
        return toBob;
    }

    /** The tone the main screen plays now, as the resource or ringtone address it was given. */
    private String tone() {
        MediaPlayer player = chain.main.get().mediaPlayer;
        if (player == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED) {
            return null;
        }
        return shadowOf(player).getDataSource().toString();
    }

    private static String raw(int id) {
        return DataSource.toDataSource("android.resource://no.pelnora.m2circle/" + id).toString();
    }

    /** Runs the UI thread and hands the service the commands the screens sent it. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent command;
        int id = 10;
        while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            chain.service.get().onStartCommand(command, 0, id++);
        }
    }

    /** Settles until cond holds, at most 20 s. */
    private boolean settledUntil(Callable<Boolean> cond) throws Exception {
        return Start.idleUntil(() -> {
            settle();
            return cond.call();
        }, 20000);
    }

    /** The call popup: the window the service adds over the screens. */
    private View popup() {
        WindowManager wm = (WindowManager) chain.service.get().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.layout_call_hookup) != null) {
                return v;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Bob's phone rings with alice's name on the popup. */
    private void ringsAtBob(Conversation toBob) throws Exception {
        assertTrue(toBob.getDispatcher().requestCall(true));
        assertTrue(settledUntil(() -> popup() != null));
        assertEquals("alice", text(R.id.member_text));
        assertEquals(DataSource.toDataSource(app, Uri.parse(ChatSettings.sessionToken)).toString(), tone());
    }

    @Test
    public void aliceCallsBobWhoAnswersTheyHearEachOtherAndBobHangsUp() throws Exception {
        Conversation toBob = aliceAndBob();
        Conversation toAlice = bobNode.findConversation("alice");
        ringsAtBob(toBob);

        popup().findViewById(R.id.layout_in_call_answer).performClick();
        assertTrue(settledUntil(() -> toAlice.getDispatcher().isOnCall() && "Talking...".equals(text(R.id.txtCallingStatus))));
        assertNotNull(Circles.await(alice.events, "onTalking bob", 10000));
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertNotNull(notification(1007));
        assertEquals(ConversationActivity2.class.getName(), shadowOf(chain.main.get()).getNextStartedActivity().getComponent().getClassName());
        // each speaker plays the other phone's microphone
        assertTrue(Circles.waitFor(() -> heard.size() == 2, 10000));
        List<Set<Short>> played = new ArrayList<Set<Short>>(heard.values());
        assertEquals(1, played.get(0).size());
        assertEquals(1, played.get(1).size());
        assertFalse(played.get(0).equals(played.get(1)));
        // the system shows the popup window (Robolectric leaves an added window unshown), its timer ticks
        popup().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", text(R.id.txtTime));

        popup().findViewById(R.id.layout_in_call_end).performClick();
        assertTrue(settledUntil(() -> popup() == null && !toAlice.getDispatcher().hasChannels()));
        assertEquals(raw(R.raw.phonehangup), tone());
        assertNull(notification(1007));
        assertNotNull(Circles.await(alice.events, "onCallEnded bob", 10000));
        assertFalse(toBob.getDispatcher().hasChannels());
    }

    @Test
    public void bobDeniesAndAliceIsToldTheCallEnded() throws Exception {
        Conversation toBob = aliceAndBob();
        ringsAtBob(toBob);
        popup().findViewById(R.id.layout_in_call_reject).performClick();
        assertNull(popup());

        List<String> seen = new ArrayList<String>();
        assertTrue(Circles.waitFor(() -> alice.events.drainTo(seen) >= 0 && seen.contains("onCallEnded bob"), 10000));
        assertTrue(seen.toString(), seen.toString().contains("Call ended, reason: Reject call"));
        // the engine tells alice the call ended, not that bob is busy
        assertFalse(seen.toString(), seen.toString().contains("onCallFailed"));
        assertFalse(toBob.getDispatcher().hasChannels());
        assertTrue(settledUntil(() -> !bobNode.findConversation("alice").getDispatcher().hasChannels()));
        assertEquals(raw(R.raw.phonehangup), tone());
    }

    @Test
    public void aCallBobDoesNotAnswerIsAMissedCallOnHisNotification() throws Exception {
        Conversation toBob = aliceAndBob();
        ringsAtBob(toBob);
        toBob.getDispatcher().requestTerminate("");

        ChatHandler bobsFeed = (ChatHandler) bobNode.findConversation("alice").getListener();
        assertTrue(settledUntil(() -> popup() == null && notification(bobsFeed.getSecondaryCode()) != null));
        assertTrue(notification(bobsFeed.getSecondaryCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("1 Missed call(s) from alice"));
        assertFalse(toBob.getDispatcher().hasChannels());
    }

    /** The first built-in circle's conversation with bob, whose call events the tests below send as the engine does. */
    private Conversation offline() {
        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        circle.getContactManager().addEntry(new Contact("bob"));
        return circle.openConversation(new Contact("bob"));
    }

    @Test
    public void outgoingCallPlaysTheCallingToneAndBusyWhenTheOtherSideIsBusy() {
        EventListener events = offline().getListener();
        events.onCalling("bob");
        settle();
        assertEquals(raw(R.raw.phonecalling), tone());
        assertEquals("Calling...", text(R.id.txtCallingStatus));
        events.onCallFailed("bob", ResultCodes.busyResult);
        settle();
        assertEquals(raw(R.raw.phonebusy), tone());
        assertNull(popup());
    }

    @Test
    public void speakerToggleAndAPhoneCallOnTheDeviceChangeTheAudioState() {
        Conversation call = offline();
        call.getListener().onCallRequest("bob");
        settle();
        View speaker = popup().findViewById(R.id.layout_speaker_out);
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        call.getDispatcher().setMuted(true);
        speaker.performClick();
        assertFalse(call.getDispatcher().isMuted());

        ChatManager.getInstance().setLastSession(call);
        audio.setMode(AudioManager.MODE_NORMAL);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(call.getDispatcher().isMuted());
        audio.setMode(AudioManager.MODE_IN_CALL);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(call.getDispatcher().isMuted());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
