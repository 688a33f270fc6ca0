/*
 * Handles the share-contacts button. It gathers the contacts selected in the member adapter and
 * registers each with the circle's contact manager. It then asks for confirmation in a dialog
 * whose OK button returns their ids to the caller.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.app.AlertDialog;
import android.view.View;

import java.util.Collection;

import no.pelnora.keystore.Contact;

class ShareContactsClickListener implements View.OnClickListener {
    final WhydahMemberSelectActivity activity;
    ShareContactsClickListener(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View btnView) {
        String selectedFriendsStr = "";
        String memberIds = "";

        // Each selected contact is added to the contact manager before the user confirms, so
        // cancelling the dialog does not remove these entries.
        for (Contact c : (Collection<Contact>) activity.memberAdapter.selectedMembers.values()) {
            activity.circle.getContactManager().addEntry(c);

            selectedFriendsStr += ((selectedFriendsStr
                    .length() == 0) ? "" : ", ")
                    + c.getDisplayName();

            // Names are joined with commas and ids with semicolons, so contacts A and B give the
            // title text "A, B" and the ids "idA;idB".
            memberIds += ((memberIds.length() == 0) ? "" : ";") + c.getJid();
        }

        // With nothing selected no dialog appears, and the click has no visible effect.
        if(!selectedFriendsStr.equals("")) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);

            b.setCancelable(true)
                    .setTitle("Share contacts " + selectedFriendsStr + "?");

            b.setPositiveButton("OK",
                    new ShareContactsConfirmListener(this, memberIds));
            b.setNegativeButton("Cancel", new ShareContactsCancelListener(this));

            AlertDialog alert = b.create();
            alert.show();
        }
    }
}
