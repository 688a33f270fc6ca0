package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.stubs.TwitterServer;

/** The Twitter home: conversations, user search on the device and on Twitter, and what a tap on a user offers. */
@RunWith(RobolectricTestRunner.class)
public class TwitterMainActivityTest {
    TwitterServer twitter;
    NetspaceService circle;
    TwitterMainActivity home;

    @Before
    public void setUp() throws Exception {
        twitter = new TwitterServer("alice");
        for (int i = 0; i < 25; i++) {
            twitter.users.put(String.format("fan%02d", i), "Fan " + i);
        }
        circle = Tweets.signedIn(twitter);
        circle.openConversation(new Contact("bob"));
        home = Tweets.home();
    }

    @After
    public void stop() {
        twitter.stop();
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Types the query, lets the search among contacts that typing starts finish, then searches Twitter. */
    void search(String query) throws Exception {
        home.searchField.setText(query);
        // the worker clears searchThread before the main thread shows the contacts it found
        AtomicBoolean shown = Screens.shown(home.searchAdapter);
        assertTrue(Start.idleUntil(() -> home.searchThread == null && shown.get(), 5000));
        Screens.click(home, R.id.btnSearch);
    }

    @Test
    public void listsConversationsAndSearchesContactsThenTwitterPageByPage() throws Exception {
        ListView conversations = (ListView) home.findViewById(R.id.listview_conversations);
        final ListView users = (ListView) home.findViewById(R.id.listview_members);
        assertEquals(2, conversations.getAdapter().getCount());
        assertEquals("bob", ((Conversation) conversations.getAdapter().getItem(1)).getMembers().keySet().iterator().next());

        home.searchField.setText("bo");
        assertTrue(Start.idleUntil(() -> rows(users) == 1, 10000));
        assertEquals(View.VISIBLE, users.getVisibility());
        assertEquals(View.GONE, conversations.getVisibility());

        search("fan");
        assertTrue(Start.idleUntil(() -> rows(users) == 20, 10000));
        users.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 480, 100000);
        assertTrue(Start.idleUntil(() -> rows(users) == 25, 10000));
        assertEquals(0, users.getFooterViewsCount());
        assertEquals(2, home.pageNumber);
    }

    @Test
    public void aTapOnANonContactOffersInviteOrAddAndATapOnAContactOpensTheConversation() throws Exception {
        final ListView users = (ListView) home.findViewById(R.id.listview_members);
        search("fan01");
        assertTrue(Start.idleUntil(() -> rows(users) == 1, 10000));
        shadowOf(users).performItemClick(0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invite to join", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Start.idleUntil(() -> circle.getContactManager().containsEntry("fan01"), 5000));

        shadowOf(users).performItemClick(0);
        assertNotNull(circle.findConversation("fan01"));
        home.searchField.setText("");
        final ListView conversations = (ListView) home.findViewById(R.id.listview_conversations);
        assertTrue(Start.idleUntil(() -> conversations.getAdapter().getCount() == 3, 5000));
        shadowOf(conversations).performItemClick(1);
        Intent chat = Screens.next(home);
        assertTrue(chat.getComponent().getClassName().endsWith("ConversationActivity2"));
    }

    @Test
    public void menuItemsDoTheirActions() throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_log);
        Intent log = shadowOf(home).getNextStartedActivity();
        assertTrue(log.getComponent().getClassName().endsWith("LogActivity"));
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("ProfileActivity"));
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("PreferencesActivity"));

        shadowOf(home).clickMenuItem(R.id.quit_circle);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> !circle.isRunning(), 10000));

        shadowOf(home).clickMenuItem(R.id.action_exit);
        assertTrue(home.isFinishing());
    }
}
