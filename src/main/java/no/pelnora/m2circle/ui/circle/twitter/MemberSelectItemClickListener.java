/*
 * Handles taps on the member list and ignores taps on the load-more footer. In plain mode the
 * position goes to onMemberClicked; with a conversation or in share mode the tapped contact's
 * selection is toggled for the add and share buttons.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.keystore.Contact;

class MemberSelectItemClickListener implements AdapterView.OnItemClickListener {
	final TwitterMemberSelectActivity2 activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view != this.activity.loadMoreFooter) {
			if (!this.activity.hasConversation && !this.activity.shareMode) {
				this.activity.onMemberClicked(position);
			} else {
				Contact member = (Contact)this.activity.membersAdapter.getItem(position);
				this.activity.membersAdapter.toggleSelection(member);
			}
		}

	}

	MemberSelectItemClickListener(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
