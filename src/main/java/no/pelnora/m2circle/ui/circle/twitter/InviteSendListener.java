/*
 * Send-button handler for the invitation dialog. It rejects a blank message and checks the text
 * against the 140 limit using the connector's statusLength. It then saves the text as the
 * account's INVITE_MESSAGE preference and starts a SendInvitationTask for the followers, which
 * reports to the callback.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.ResultCallback;
import no.pelnora.m2.social.TwitterConnector;
import no.pelnora.m2circle.core.chatlibs.AppContext;

class InviteSendListener implements DialogInterface.OnClickListener {
   private final EditText           messageInput;
   private final NetspaceService account;
   private final Activity           activity;
   private final List               followers;
   private final ResultCallback     callback;


   InviteSendListener(EditText messageInput, NetspaceService account, Activity activity, List followers,
                      ResultCallback callback) {
      this.messageInput = messageInput;
      this.account = account;
      this.activity = activity;
      this.followers = followers;
      this.callback = callback;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Because the text is trimmed, whitespace-only input counts as empty and no task is started.
      if (messageInput.getText().toString().trim().equals("")) {
         Toast.makeText(activity, "Please enter a message", Toast.LENGTH_SHORT).show();
         return;
      }
      int remaining = 140 -
         ((TwitterConnector)account.getSyncManager()).statusLength(messageInput.getText().toString());
      // Exactly 140 passes (0 remaining); 141 gives -1 and is refused with a toast.
      if (remaining >= 0) {
         // The message is saved under the account's peer id before the send begins, whatever the
         // send's outcome turns out to be.
         AppContext.getInstance()
            .savePreference(account.getPeerId(), "INVITE_MESSAGE",
               messageInput.getText().toString());
         new SendInvitationTask(activity, account, followers, messageInput.getText().toString(), callback)
            .execute();

      } else {
         Toast.makeText(activity, "Text is too long", Toast.LENGTH_SHORT).show();
      }
   }
}
