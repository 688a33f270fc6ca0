/*
 * OK handler of the add-participants dialog: it stores the semicolon-joined ids in the activity's
 * own intent under MEMBER_IDS, returns that intent as an OK result and closes the activity.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.app.Activity;
import android.content.DialogInterface;

class AddParticipantsConfirmListener implements DialogInterface.OnClickListener {
    final AddParticipantsClickListener owner;
    private final String memberIds;
    AddParticipantsConfirmListener(AddParticipantsClickListener owner, String memberIds) {
        this.owner = owner;
        this.memberIds = memberIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.activity.getIntent().putExtra("MEMBER_IDS", memberIds);
        owner.activity.setResult(Activity.RESULT_OK,
                owner.activity.getIntent());
        owner.activity.finish();
    }
}
