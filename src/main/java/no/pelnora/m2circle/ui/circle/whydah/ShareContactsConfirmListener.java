/*
 * OK handler of the share-contacts dialog: it returns the semicolon-joined contact ids under
 * MEMBER_IDS, the same key the add-participants flow uses, as an OK result and finishes the
 * activity.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.app.Activity;
import android.content.DialogInterface;

class ShareContactsConfirmListener implements DialogInterface.OnClickListener {
    final ShareContactsClickListener owner;
    private final String shareIds;
    ShareContactsConfirmListener(ShareContactsClickListener owner, String shareIds) {
        this.owner = owner;
        this.shareIds = shareIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.activity.getIntent().putExtra("MEMBER_IDS", shareIds);
        owner.activity.setResult(Activity.RESULT_OK,
                owner.activity.getIntent());
        owner.activity.finish();
    }
}
