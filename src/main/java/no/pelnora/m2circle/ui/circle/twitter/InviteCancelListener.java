/*
 * Dialog button handler that dismisses the dialog and reports success to the callback, so
 * declining to send an invitation ends like a normal finish.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.content.DialogInterface;

import no.pelnora.m2.social.ResultCallback;

class InviteCancelListener implements DialogInterface.OnClickListener {
   private final ResultCallback callback;


   InviteCancelListener(ResultCallback callback) {
      this.callback = callback;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      callback.onSuccess("did not send invitation");
   }
}
