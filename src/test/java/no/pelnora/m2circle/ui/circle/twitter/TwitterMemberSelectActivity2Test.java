package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;
import no.pelnora.stubs.TwitterServer;

/** The Twitter screens a conversation of a Twitter circle opens: picking members, sharing, inviting followers. */
@RunWith(RobolectricTestRunner.class)
public class TwitterMemberSelectActivity2Test {
    TwitterServer twitter;

    @After
    public void stop() {
        twitter.stop();
    }

    @Test
    public void theChosenContactsComeBackAsMemberIds() throws Exception {
        twitter = new TwitterServer("alice");
        NetspaceService circle = Tweets.signedIn(twitter);
        circle.getContactManager().addEntry(new Contact("carol"));
        Conversation chat = circle.openConversation(new Contact("bob"));
        ConversationActivity2 talk = conversationScreen(chat);
        shadowOf(talk).clickMenuItem(R.id.action_invite);
        ShadowActivity.IntentForResult request = shadowOf(talk).getNextStartedActivityForResult();
        assertEquals(TwitterMemberSelectActivity2.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(chat.getConversationId(), request.intent.getStringExtra("CURRENT_CONVERSATION"));
        TwitterMemberSelectActivity2 select = Screens.open(TwitterMemberSelectActivity2.class, request.intent);
        final ListView members = (ListView) select.findViewById(R.id.listview_members);
        assertTrue(Start.idleUntil(() -> members.getAdapter().getCount() == 2, 10000));
        for (int i = 0; i < 2; i++) {
            if (((Contact) members.getAdapter().getItem(i)).getJid().equals("carol")) {
                shadowOf(members).performItemClick(i);
            }
        }
        Screens.click(select, R.id.btnInviteToConv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(select::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("carol", shadowOf(select).getResultIntent().getStringExtra("MEMBER_IDS"));
    }

    static ConversationActivity2 conversationScreen(Conversation chat) throws Exception {
        Activity caller = Screens.caller();
        ConversationActivity2.startConversation(caller, chat);
        return Screens.open(ConversationActivity2.class, Screens.next(caller));
    }

    @Test
    public void aConversationSharesContactsAndInvitesFollowersThroughTwitter() throws Exception {
        twitter = new TwitterServer("alice");
        NetspaceService circle = Tweets.signedIn(twitter);
        ConversationActivity2 talk = conversationScreen(circle.openConversation(new Contact("bob")));
        RoboMenu menu = new RoboMenu(talk);
        talk.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_reinvite_twitter));

        shadowOf(talk).clickMenuItem(R.id.action_share_contacts);
        Intent share = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(TwitterMemberSelectActivity2.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("SHARE_MODE", false));
        shadowOf(talk).clickMenuItem(R.id.action_reinvite_twitter);
        Intent invite = Screens.next(talk);
        assertEquals(TwitterFollowerInvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("c-tw", invite.getStringExtra("SELECTED_CIRCLE"));
    }
}
