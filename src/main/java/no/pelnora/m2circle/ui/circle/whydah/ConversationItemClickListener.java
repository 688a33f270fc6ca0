/*
 * Opens the conversation whose row was tapped: it looks the conversation up in the conversation
 * adapter by position and passes it to the activity, which checks its service before starting the
 * chat screen.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.m2.core.call.Conversation;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    final WhydahMemberSelectActivity activity;
    ConversationItemClickListener(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation c = (Conversation)activity.conversationAdapter.getItem(position);
        activity.openConversation(c);
    }
}
