package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.stubs.TwitterServer;

/** Picking members of a Twitter circle to add to a conversation. */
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
        Activity caller = Screens.caller();
        TwitterMemberSelectActivity2.openWithConversation(caller, chat, 7);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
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
}
