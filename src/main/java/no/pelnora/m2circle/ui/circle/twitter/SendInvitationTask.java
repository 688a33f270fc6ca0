/*
 * Sends one invitation message to a list of contacts in the background while a progress dialog is
 * shown. The constructor joins the contacts' JIDs into a single semicolon-separated string.
 * doInBackground passes that string, the message and a StatusCallback holding this task to the
 * circle's sync manager. Back on the UI thread the dialog is dismissed, every recipient other than
 * the user's own peer id is added to the contact manager, and the result callback receives success
 * or failure. The outcome is read from the success flag and resultMessage, which start as false
 * and empty and which StatusCallback can reach through its reference to this task.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.social.ResultCallback;

public class SendInvitationTask extends AsyncTask<Uri, String, Void> {

    public String message;
    Activity activity;
    NetspaceService circle;
    ProgressDialog progressDialog;
    ResultCallback callback;

    String recipients = "";
    boolean success = false;
    String resultMessage = "";

    public SendInvitationTask(Activity activity, NetspaceService circle, List recipients,
                              String message, ResultCallback callback) {

        for (Object contact : recipients) {
            // A separator is added before every JID except the first, so JIDs a and b give a;b. An
            // empty list leaves the string empty.
            this.recipients += this.recipients.equals("") ? "" : ";";
            this.recipients += ((Contact) contact).getJid();
        }

        this.message = message;
        this.activity = activity;
        this.callback = callback;
        this.circle = circle;
    }

    protected Void sendInvites(final Uri... params) {
        circle.getSyncManager().sendInvitations(this.recipients, this.message,
                new StatusCallback(this));
        return null;
    }

    protected void finishInvites(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        // The split accepts semicolons or commas with any whitespace around them, so both a;b and
        // a , b give a and b.
        String[] split = recipients.split("\\s*[;,]\\s*");
        for (String jid : split) {
            if (!circle.getPeerId().equals(jid)) {
                Contact c = new Contact(jid);
                circle.getContactManager().addEntry(c);
            }
        }

        // With a null callback the outcome is not reported anywhere.
        if (this.success) {
            if (callback != null) {
                callback.onSuccess(resultMessage);
            }
        } else {
            if (callback != null) {
                callback.onFailure(resultMessage);
            }
        }
    }

    @Override
    protected Void doInBackground(Uri... params) {
        return sendInvites(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishInvites(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created as not indeterminate and cancelable, so the back key can dismiss
        // it; no cancel listener is set, so the task keeps running.
        progressDialog = ProgressDialog.show(activity, "Invite",
                "Please wait, invitation is being sent", false, true);
    }
}
