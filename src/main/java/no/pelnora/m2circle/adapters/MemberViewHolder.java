/*
 * Caches the views of one member row for MemberAdapter2 and sets their starting visibility. The
 * checkbox is always hidden here, and the delete button follows the owner's showActions flag.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class MemberViewHolder {
	final MemberAdapter2 owner;
	TextView name = null;
	EmojiconTextView status = null;
	ImageView photo = null;
	ImageView statusIcon = null;
	LinearLayout deleteButton = null;
	ImageView checkbox = null;

	MemberViewHolder(MemberAdapter2 adapter, View rowView) {
		owner = adapter;
		name = (TextView) rowView.findViewById(R.id.member_text);
		status = (EmojiconTextView) rowView.findViewById(R.id.member_status);
		photo = (ImageView) rowView.findViewById(R.id.ic_photo);
		statusIcon = (ImageView) rowView.findViewById(R.id.ic_status);
		deleteButton = (LinearLayout) rowView.findViewById(R.id.delete);
		checkbox = (ImageView) rowView.findViewById(R.id.ckbox_member);
		
		// checkbox is not in use by default
		checkbox.setVisibility(View.GONE);
		// Within this class showActions is read only here, when the holder is built, so it sets
		// the button as it was at that moment.
		deleteButton.setVisibility(owner.showActions ? View.VISIBLE : View.GONE);
	}
}
