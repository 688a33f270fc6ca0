/*
 * Dialog button listener that dismisses the dialog for any button, whatever its index.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;

class CircleInfoDismissListener implements DialogInterface.OnClickListener {

    final CircleInformationActivity activity;

    CircleInfoDismissListener(CircleInformationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
