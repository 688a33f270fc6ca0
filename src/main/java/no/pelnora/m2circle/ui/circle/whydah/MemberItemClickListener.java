/*
 * Reacts to a tap on a member row. In conversation or share mode it toggles that contact's
 * selection for the add or share buttons; otherwise it calls the member directly. Taps on the
 * load-more footer are ignored.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.keystore.Contact;

class MemberItemClickListener implements AdapterView.OnItemClickListener {
    final WhydahMemberSelectActivity activity;
    MemberItemClickListener(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != activity.loadMoreView) {
            if (activity.inConversation || activity.shareMode) {
                activity.memberAdapter.toggleSelection((Contact)activity.memberAdapter.getItem(position));
            } else {
                activity.selectMember(position);
            }
        }
    }
}
