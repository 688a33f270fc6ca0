/*
 * Lists contacts in rows that show name, notes and avatar; clicking a photo opens that contact's
 * info screen. The adapter keeps the context and service that ContactAddListener reads. Each
 * avatar is decoded from the contact's picture bytes, or from a bundled gray image when there are
 * none.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.R;

public class ContactListAdapter extends ArrayAdapter {

    protected LayoutInflater inflater;
    NetspaceService client;
    Context context;

    public Map selections = new HashMap();

    public ContactListAdapter(Context activity, NetspaceService client, List list) {
        super(activity, R.layout.adapter_m2contactsearch_row, list );
        this.context=activity;
        this.client = client;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Picture bytes are used when present and non-empty; the density and no-scaling options apply
     * only to the fallback resource decode.
     */
    private Bitmap loadAvatar(Contact member){
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inDensity = 160;
        bitmapFactoryOptions.inScaled = false;

        if(member.getPicture()!=null && member.getPicture().length>0) {
            return BitmapFactory.decodeByteArray(member.getPicture(), 0, member.getPicture().length);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_male_gray_on_clear_48x48, bitmapFactoryOptions);
    }


    @Override
    public View getView(int position, View vc, ViewGroup parent) {
        View v = vc;
        ContactViewHolder viewholder = null;

        // A recycled row is reused as it is, but a new holder is built on every call, so the view
        // lookups run again each time.
        if (vc == null) {
            v = inflater.inflate(R.layout.adapter_m2contactsearch_row, null);

        }
        viewholder = new ContactViewHolder(this,v);

        if(viewholder!=null){
            Contact contact = (Contact)getItem(position);
            viewholder.name.setText(contact.getDisplayName());
            viewholder.status.setText(contact.getNotes());
            viewholder.photo.setImageBitmap(loadAvatar(contact));

            // A new listener is set on each bind, so the click opens the contact now shown in this
            // row rather than one shown there before.
            viewholder.photo.setOnClickListener(new ContactAddListener(this, contact));
        }
        return v;
    }
}
