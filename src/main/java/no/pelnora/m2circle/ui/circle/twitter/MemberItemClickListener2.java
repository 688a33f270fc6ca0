/*
 * Opens the conversation at the tapped position. The position indexes conversationsAdapter, so
 * this listener only fits the list that adapter fills.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.m2.core.call.Conversation;

class MemberItemClickListener2 implements AdapterView.OnItemClickListener {
	final TwitterMemberSelectActivity2 activity;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation conversation = (Conversation)this.activity.conversationsAdapter.getItem(position);
		this.activity.openConversation(conversation);
	}

	MemberItemClickListener2(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
