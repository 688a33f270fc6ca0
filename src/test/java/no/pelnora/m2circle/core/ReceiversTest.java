package no.pelnora.m2circle.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.CallAction;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.StartupActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Start.useDataDir(new File("target/test-sdcard/receivers" + System.nanoTime() + "/m2").getAbsolutePath());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startAndRestartLinksOpenTheStartScreenInTheBackground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStarted();
        assertEquals(StartupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("TOBACKGROUND", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // (Robolectric drops the data part of manifest filters, so the link is handed to the receiver)
        new ReStartReceiver().onReceive(app, new Intent(Intent.ACTION_VIEW, Uri.parse("m2://restart/m2circles")));
        assertEquals(StartupActivity.class.getName(), nextStarted().getComponent().getClassName());
        new ReStartReceiver().onReceive(app, new Intent(Intent.ACTION_VIEW, Uri.parse("m2://restart/other")));
        assertNull(nextStarted());
    }

    @Test
    public void wakeUpAlarmKeepsTheCirclesRunning() throws Exception {
        Start.launch();
        int loaded = ChatManager.getInstance().getNetspaces().size();
        new M2WakeUpReceiver().onReceive(app, new Intent());
        assertTrue(ChatManager.getInstance().isStarted());
        assertEquals(loaded, ChatManager.getInstance().getNetspaces().size());
    }

    @Test
    public void headsetButtonAnswersTheRingingCall() throws Exception {
        Start.launch();
        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        Conversation call = circle.openConversation(new Contact("bob"));
        ChatManager.getInstance().setCurrentSession(call);
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendOrderedBroadcast(press, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallAction.AcceptCall, call.getDispatcher().getAction());
    }
}
