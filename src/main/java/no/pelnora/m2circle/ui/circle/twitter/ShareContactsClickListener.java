/*
 * Handles the share-contacts button. It collects the adapter's selected contacts and stores each
 * one in the circle's contact manager, then asks for confirmation, after which
 * ShareContactsConfirmListener returns the contacts' ids to the caller.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.View;

import java.util.Collection;
import java.util.Iterator;

import no.pelnora.keystore.Contact;

class ShareContactsClickListener implements View.OnClickListener {
	final TwitterMemberSelectActivity2 activity;
	
	@Override
	public void onClick(View v) {
		// Display names are joined with ", " for the title and ids with ";" for the result, so two
		// contacts give "A, B" and "a;b".
		String members = "";
		String memberIds = "";
		Collection membersToInsert = this.activity.membersAdapter.selectedMembers.values();
		Iterator iterator = membersToInsert.iterator();
		Contact member;
		while(iterator.hasNext()) {
			member = (Contact)iterator.next();
			// Contacts are stored before the user confirms, so cancelling the dialog leaves them
			// stored.
			this.activity.circle.getContactManager().putEntry(member);
			members = members+ (members.length()==0 ? "" : ", ") + member.getDisplayName();
			memberIds = memberIds + (memberIds.length()==0 ? "" : ";") + member.getJid();
		}

		// When nothing is selected no dialog appears.
		if(!members.equals("")) {
			Builder builder = new Builder(this.activity);
			builder.setCancelable(true).setTitle("Share contacts " + members + "?");
			builder.setPositiveButton("OK", new ShareContactsConfirmListener(this, memberIds));
			builder.setNegativeButton("Cancel", new ShareContactsCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	ShareContactsClickListener(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
