/*
 * Click handler for a contact row's photo that opens the info screen for that contact, using the
 * adapter's context and service.
 */
package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.view.View;

import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.ui.profile.RegisterAdditionalInfoActivity;

class ContactAddListener implements View.OnClickListener  {
    final ContactListAdapter adapter;
    private final Contact contact;

    ContactAddListener(ContactListAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing when the adapter was built without a service; the adapter's context
        // is cast to Activity, so the adapter must be created with one.
        if(adapter.client!=null)
            RegisterAdditionalInfoActivity.launchViewMember((Activity)adapter.context, adapter.client, contact);
    }
}
