/*
 * Holds the name, notes, photo and state-icon views of one member row, found once in the inflated
 * view so that MemberAdapter can rebind recycled rows without looking them up again.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;

public class MemberViewHolder2 {
    final MemberAdapter adapter;
    TextView name = null;
    TextView status = null;
    ImageView photo = null;
    ImageView statusIcon = null;

    MemberViewHolder2(MemberAdapter adapter, View view) {
        this.adapter=adapter;
        name = (TextView) view.findViewById(R.id.member_text);
        status = (TextView) view.findViewById(R.id.member_status);
        photo = (ImageView) view.findViewById(R.id.ic_photo);
        statusIcon = (ImageView) view.findViewById(R.id.ic_status);
    }
}
