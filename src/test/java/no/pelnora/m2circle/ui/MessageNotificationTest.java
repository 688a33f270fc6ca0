package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void incomingMessagesRaiseNotificationsThatEachOpenTheirConversation() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/message" + System.nanoTime() + "/m2").getAbsolutePath());
        Start.launch();
        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        Conversation conv = circle.openConversation(new Contact("bob"));
        assertTrue(conv.storeIncoming(new CacheItem("bob", "hello")));
        shadowOf(Looper.getMainLooper()).idle();

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(((ChatHandler) conv.getListener()).getPrimaryCode());
        assertNotNull(n);
        assertEquals("New incoming message(s) from " + conv.getClientIds(),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals(conv.getConversationId(), open.getStringExtra("CURRENT_CONVERSATION"));
        assertEquals(circle.getPeerRegistry().getId(), open.getStringExtra("SELECTED_CIRCLE"));
        // a message in another conversation leaves the first notification opening its own
        Conversation other = circle.openConversation(new Contact("carol"));
        assertTrue(other.storeIncoming(new CacheItem("carol", "hi")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(conv.getConversationId(), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("CURRENT_CONVERSATION"));
        Notification second = shadowOf(nm).getNotification(((ChatHandler) other.getListener()).getPrimaryCode());
        assertEquals(other.getConversationId(), shadowOf(second.contentIntent).getSavedIntent().getStringExtra("CURRENT_CONVERSATION"));
        boolean broadcast = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "no.pelnora.p2p.m2phone.INCOMINGMSG".equals(i.getAction());
        }
        assertTrue(broadcast);
    }
}
