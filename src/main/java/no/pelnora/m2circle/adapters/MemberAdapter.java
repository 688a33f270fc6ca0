/*
 * Lists the members of a conversation with name, notes, avatar and a state icon; clicking a photo
 * opens that member's info screen. The members collection is copied into a new list when the
 * adapter is built, so later changes to the collection do not reach the adapter. Rows are recycled
 * through a MemberViewHolder2 stored in the view tag.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

import no.pelnora.m2.core.call.Member;
import no.pelnora.keystore.Contact;
import no.pelnora.m2circle.R;

public class MemberAdapter  extends ArrayAdapter {

    protected LayoutInflater inflater;
    Context context;

    public MemberAdapter(Context activity, Collection members) {
        super(activity, R.layout.adapter_conversation_member_row, new ArrayList<Object>(members) );
        this.context=activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Bitmap loadAvatar(Contact member){
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inDensity = 160;
        bitmapFactoryOptions.inScaled = false;

        // A null contact, or one without picture bytes, falls back to the gray default image.
        if(member!=null && member.getPicture()!=null && member.getPicture().length>0) {
            return BitmapFactory.decodeByteArray(((Contact)member).getPicture(), 0, ((Contact)member).getPicture().length);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_male_gray_on_clear_48x48, bitmapFactoryOptions);
    }

    @Override
    public View getView(int position, View vc, ViewGroup parent) {
        View v = vc;
        MemberViewHolder2 viewholder = null;

        if (vc == null) {
            v = inflater.inflate(R.layout.adapter_conversation_member_row, null);
            viewholder = new MemberViewHolder2(this,v);
            v.setTag(viewholder);
        } else {
            viewholder = (MemberViewHolder2) v.getTag();
        }
        if(viewholder!=null){
            Member member = (Member)getItem(position);
            // The member id is shown first and replaced by the display name when the member has an
            // address contact; without a contact, the notes stay as the recycled row had them.
            viewholder.name.setText(member.getMemberId());
            Contact contact = member.getAddress();
            if(contact!=null){
                viewholder.name.setText(contact.getDisplayName());
                viewholder.status.setText(contact.getNotes());
            }
            viewholder.photo.setImageBitmap(loadAvatar(contact));
            viewholder.photo.setOnClickListener(new MemberInfoListener(this, member));
            // Only these three states set the icon, so any other state leaves the previous icon; a
            // null state throws.
            if (member.getState().equals("Ready")) {
                viewholder.statusIcon.setImageResource(R.drawable.active);
            } else if (member.getState().equals("NotReady")) {
                viewholder.statusIcon.setImageResource(R.drawable.waitingtobeactive);
            } else if (member.getState().equals("InActive")) {
                viewholder.statusIcon.setImageResource(R.drawable.inactive);
            }
        }
        return v;
    }
}
