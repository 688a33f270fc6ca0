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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.CallAction;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.streaming.ResultCodes;
import no.pelnora.m2.netspace.EventListener;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;

/** The app half of a voice call: the call events of a conversation as the call engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class CallUiTest {
    Start.Chain chain;
    Context app;
    Conversation call;
    EventListener events;
    AudioManager audio;

    @Before
    public void start() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/call" + System.nanoTime() + "/m2").getAbsolutePath());
        chain = Start.launch();
        app = RuntimeEnvironment.getApplication();
        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        circle.getContactManager().addEntry(new Contact("bob"));
        call = circle.openConversation(new Contact("bob"));
        events = call.getListener();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // every tone and ringtone plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void incomingCallRingsIsAnsweredAndHungUp() {
        events.onCallRequest("bob");
        settle();
        assertEquals("bob", ((TextView) popup().findViewById(R.id.member_text)).getText().toString());
        assertEquals(DataSource.toDataSource(app, Uri.parse(ChatSettings.sessionToken)).toString(), tone());
        assertTrue(ChatManager.getInstance().getCurrentSession() == call);

        popup().findViewById(R.id.layout_in_call_answer).performClick();
        assertEquals(CallAction.AcceptCall, call.getDispatcher().getAction());
        events.onCallRequestEnd("bob");
        events.onTalking("bob");
        settle();
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals("Talking...", ((TextView) popup().findViewById(R.id.txtCallingStatus)).getText().toString());
        assertNotNull(notification(1007));
        Intent conversation = shadowOf(chain.main.get()).getNextStartedActivity();
        assertEquals(ConversationActivity2.class.getName(), conversation.getComponent().getClassName());

        events.onCallEnded("bob");
        settle();
        assertNull(popup());
        assertNull(notification(1007));
        assertEquals(raw(R.raw.phonehangup), tone());
    }

    @Test
    public void outgoingCallPlaysTheCallingToneAndBusyWhenTheOtherSideIsBusy() {
        events.onCalling("bob");
        settle();
        assertEquals(raw(R.raw.phonecalling), tone());
        assertEquals("Calling...", ((TextView) popup().findViewById(R.id.txtCallingStatus)).getText().toString());
        events.onCallFailed("bob", ResultCodes.busyResult);
        settle();
        assertEquals(raw(R.raw.phonebusy), tone());
        assertNull(popup());
    }

    @Test
    public void deniedOrUnansweredCallEndsAsMissed() {
        events.onCallRequest("bob");
        settle();
        popup().findViewById(R.id.layout_in_call_reject).performClick();
        assertEquals(CallAction.DenyCall, call.getDispatcher().getAction());
        assertNull(popup());

        call.getDispatcher().setAction(CallAction.NoAction);
        events.onCallRequest("bob");
        events.onCallRequestEnd("bob");
        settle();
        assertNull(tone());
        Notification missed = notification(((no.pelnora.m2circle.core.chatlibs.ChatHandler) events).getSecondaryCode());
        assertNotNull(missed);
        assertTrue(missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("1 Missed call(s) from"));
    }

    @Test
    public void speakerToggleAndAPhoneCallOnTheDeviceChangeTheAudioState() {
        events.onCallRequest("bob");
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
