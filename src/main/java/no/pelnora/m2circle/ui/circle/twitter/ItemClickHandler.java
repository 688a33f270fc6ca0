/*
 * Toggles selection of the tapped member in the activity's adapter. Taps on the load-more footer
 * view are ignored, so it never reaches getItem or toggleSelection.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.keystore.Contact;

class ItemClickHandler implements AdapterView.OnItemClickListener {
   final TwitterFollowerInvitationActivity activity;


   ItemClickHandler(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      if (view != activity.loadMoreFooter) {
         Contact contact = (Contact) activity.memberAdapter.getItem(position);
         activity.memberAdapter.toggleSelection(contact);

      }
   }
}
