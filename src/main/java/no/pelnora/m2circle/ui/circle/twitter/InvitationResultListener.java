/*
 * Closes the invitation activity with the result of sending. Success returns RESULT_OK with the
 * activity's own intent; failure shows the error in a toast and returns RESULT_CANCELED with an
 * intent flagged INVITE_FAILED.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import no.pelnora.m2.social.ResultCallback;

class InvitationResultListener implements ResultCallback {
   final TwitterFollowerInvitationActivity activity;


   InvitationResultListener(TwitterFollowerInvitationActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onSuccess(String message) {
      activity.setResult(Activity.RESULT_OK, activity.getIntent());
      activity.finish();

   }

   @Override
   public void onFailure(String errorMessage) {
      Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
      // A new intent carries only the failure flag back to the caller.
      Intent intent = new Intent();
      intent.putExtra("INVITE_FAILED", true);
      activity.setResult(Activity.RESULT_CANCELED, intent);
      activity.finish();
   }
}
