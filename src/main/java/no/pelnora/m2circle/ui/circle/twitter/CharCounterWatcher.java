/*
 * Keeps a "characters left" label in step with a message field. On every text change it measures
 * the whole field through the account's TwitterConnector and shows 140 minus that length.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.TwitterConnector;

class CharCounterWatcher implements TextWatcher {
   private final NetspaceService account;
   private final EditText       input;
   private final TextView       counter;


   CharCounterWatcher(NetspaceService account, EditText input, TextView counter) {
      this.account = account;
      this.input = input;
      this.counter = counter;
   }


   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // statusLength is used rather than String.length, so the count follows the connector's own
      // measure of a status.
      int remaining = 140 -
         ((TwitterConnector)account.getSyncManager()).statusLength(input.getText().toString());
      // An over-long text shows 0 rather than a negative number; for example, a length of 150
      // gives -10, which is displayed as 0.
      if (remaining <= 0) {
         remaining = 0;
      }
      counter.setText(String.valueOf(remaining) + " characters left");
   }
}
