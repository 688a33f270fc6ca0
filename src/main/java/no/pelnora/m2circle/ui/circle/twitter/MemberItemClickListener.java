/*
 * Looks up the conversation at the tapped position in the owner's conversation adapter and leaves
 * it to the owner's openConversationIfReady to decide whether it can be opened.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.m2.core.call.Conversation;

class MemberItemClickListener implements AdapterView.OnItemClickListener {
    final TwitterMainActivity owner;

    MemberItemClickListener(TwitterMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Conversation conv = (Conversation) owner.conversationAdapter.getItem(position);
        owner.openConversationIfReady(conv);
    }
}
