/*
 * Click handler for a conversation's delete control: it removes the conversation from the
 * adapter's item and id lists, deletes the conversation, and then refreshes the list.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

import no.pelnora.m2.core.call.Conversation;

class RemoveConversationListener implements View.OnClickListener  {
    final ConversationAdapter adapter;
    private final Conversation conversation;

    RemoveConversationListener(ConversationAdapter adapter, Conversation conversation) {
        this.adapter = adapter;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View v) {
        adapter.items.remove(conversation);
        // The id is removed as well, so a later insertConversation with this id is not skipped as
        // a duplicate.
        adapter.itemIds.remove(conversation.getConversationId());
        conversation.delete();
        adapter.notifyDataSetChanged();
    }
}
