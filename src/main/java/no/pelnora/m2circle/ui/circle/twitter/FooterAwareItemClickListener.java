/*
 * Passes list item taps to the owning activity's member handler, except taps on the owner's
 * load-more footer view, which are ignored so the footer never counts as a member row.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.AdapterView;

class FooterAwareItemClickListener implements AdapterView.OnItemClickListener {
    final TwitterMainActivity owner;

    FooterAwareItemClickListener(TwitterMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view != owner.loadMoreView) {
            owner.onMemberClicked(position);
        }
    }
}
