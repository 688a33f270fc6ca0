/*
 * Replaces the member adapter's contents with a list of search results on the UI thread, then
 * notifies the adapter so the list redraws.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import java.util.List;

import no.pelnora.keystore.Contact;

class ContactsListUpdateRunnable implements Runnable {
    final ContactsResultCallback callback;
    private final List contacts;

    ContactsListUpdateRunnable(ContactsResultCallback callback, List results) {
        this.callback = callback;
        this.contacts = results;
    }

    @Override
    public void run() {
        callback.activity.memberAdapter.clear();
        // Each element is cast to Contact, so a list holding any other type fails here with a
        // ClassCastException.
        for(Object o : contacts) {
            callback.activity.memberAdapter.add((Contact)o);
        }
        callback.activity.memberAdapter.notifyDataSetChanged();
    }
}
