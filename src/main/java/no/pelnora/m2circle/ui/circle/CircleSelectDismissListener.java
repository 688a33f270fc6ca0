/*
 * Dialog button listener that dismisses the dialog for any button pressed.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.DialogInterface;

class CircleSelectDismissListener implements DialogInterface.OnClickListener {

    final CircleSelectionActivity activity;

    CircleSelectDismissListener(CircleSelectionActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
