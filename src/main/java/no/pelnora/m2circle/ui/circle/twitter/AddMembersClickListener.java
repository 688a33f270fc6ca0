/*
 * Handles the add-participants button. It collects the adapter's selected contacts and stores each
 * one, then asks for confirmation, after which AddMembersConfirmListener returns the contacts' ids
 * to the caller.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.View;

import java.util.Collection;
import java.util.Iterator;

import no.pelnora.keystore.Contact;

class AddMembersClickListener implements View.OnClickListener {
	final TwitterMemberSelectActivity2 activity;
	
	@Override
	public void onClick(View v) {
		// Display names are joined with ", " for the dialog title and ids with ";" for the result,
		// so two contacts give "A, B" and "a;b".
		String members = "";
		String memberIds = "";
		Collection membersToInsert = this.activity.membersAdapter.selectedMembers.values();
		Iterator iterator = membersToInsert.iterator();
		Contact member;
		while(iterator.hasNext()) {
			member = (Contact)iterator.next();
			// putEntry runs for every selected contact before the user confirms, so cancelling the
			// dialog leaves them stored.
			this.activity.circle.getContactManager().putEntry(member);
			members = members + (members.length() == 0?"":", ") + member.getDisplayName();
			memberIds = memberIds + (memberIds.length() == 0?"":";") + member.getJid();
		}

		// When nothing is selected the name list stays empty and no dialog appears.
		if(!members.equals("")) {
			Builder builder = new Builder(this.activity);
			builder.setCancelable(true).setTitle("Add participants " + members + "?");
			builder.setPositiveButton("OK", new AddMembersConfirmListener(this, memberIds));
			builder.setNegativeButton("Cancel", new AddMembersCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	AddMembersClickListener(TwitterMemberSelectActivity2 theActivity) {
		this.activity = theActivity;
	}
}
