/*
 * Cancel handler of the add-participants dialog; it only dismisses the dialog, so the selection
 * and the activity stay as they were.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final AddParticipantsClickListener owner;
    CancelDialogListener(AddParticipantsClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
