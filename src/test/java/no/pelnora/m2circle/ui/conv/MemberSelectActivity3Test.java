package no.pelnora.m2circle.ui.conv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.ClearableEditText;

@RunWith(RobolectricTestRunner.class)
public class MemberSelectActivity3Test {

    @Test
    public void membersAndConversationsAreListedSearchedAndOpened() throws Exception {
        ConversationActivity2Test.Talk talk = new ConversationActivity2Test.Talk();
        try {
            talk.app.getContactManager().addEntry(new Contact("bob"));
            talk.app.getContactManager().addEntry(new Contact("carol"));
            Conversation conv = talk.app.openConversation(new Contact("bob"));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MemberSelectActivity3.open(caller, talk.app);
            MemberSelectActivity3 screen = Robolectric.buildActivity(MemberSelectActivity3.class, shadowOf(caller).getNextStartedActivity()).setup().get();

            final ListView conversations = (ListView) screen.findViewById(R.id.listview_conversations);
            final ListView members = (ListView) screen.findViewById(R.id.listview_members);
            assertEquals(View.VISIBLE, conversations.getVisibility());
            assertTrue(Start.idleUntil(() -> conversations.getAdapter().getCount() > 0, 5000));

            TextView search = ((ClearableEditText) screen.findViewById(R.id.txtRemoteUserId)).getTextView();
            search.setText("car");
            assertEquals(View.VISIBLE, members.getVisibility());
            assertEquals(View.GONE, conversations.getVisibility());
            assertTrue(Start.idleUntil(() -> members.getAdapter().getCount() == 1, 5000));
            assertEquals("carol", ((Contact) members.getAdapter().getItem(0)).getJid());

            search.setText("");
            int position = 0;
            while (conversations.getAdapter().getItem(position) != conv) position++;
            conversations.performItemClick(null, position, position);
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(ConversationActivity2.class.getName(), open.getComponent().getClassName());
            assertEquals(conv.getConversationId(), open.getStringExtra("CURRENT_CONVERSATION"));
        } finally {
            talk.stop();
        }
    }
}
