/*
 * Click handler for a conversation's photo that opens the info screen of the conversation's first
 * member, using the conversation's own service.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

class ConversationInfoListener implements View.OnClickListener  {
    final ConversationAdapter adapter;
    private final Conversation conversation;

    ConversationInfoListener(ConversationAdapter adapter, Conversation conversation) {
        this.adapter = adapter;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View v) {
        // Group and empty conversations do nothing; otherwise the first value in the members map's
        // iteration order is used, which in a one-member conversation is its only member.
        if(!conversation.hasMultipleMembers() && conversation.getMembers().size()>0){
            Member[] memberArray = (Member[]) conversation.getMembers().values().toArray(new Member[conversation.getMembers().size()]);
            Member member = memberArray[0];
            RegisterAdditionalInfoActivity.launchForMember(adapter.activity, conversation.getService(), member.getMemberId());
        }
    }
}
