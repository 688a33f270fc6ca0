/*
 * Cancel handler of the share-contacts dialog; it only dismisses the dialog, so the selection and
 * the activity stay open.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.content.DialogInterface;

class ShareContactsCancelListener implements DialogInterface.OnClickListener {
    final ShareContactsClickListener owner;
    ShareContactsCancelListener(ShareContactsClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
