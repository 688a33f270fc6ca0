/*
 * Receives the results of a local contact search and passes them to the UI thread, where adapter
 * changes must happen. No-result, failure and connect events are ignored, so in those cases the
 * member list stays as it was.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import java.util.List;

import no.pelnora.m2.core.directory.SearchListener;

class ContactsResultCallback implements SearchListener {
    final WhydahMemberSelectActivity activity;
    ContactsResultCallback(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onMembersFound(List results) {
        ContactsListUpdateRunnable updateRunnable = new ContactsListUpdateRunnable(this, results);
        activity.runOnUiThread(updateRunnable);
    }

    @Override
    public void onNoResults() {

    }

    @Override
    public void onFailed(int operation, String error) {

    }

    @Override
    public void onConnected() {

    }
}
