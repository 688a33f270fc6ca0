/*
 * Holds the function text, emoji-capable description and icon views found by id in one row view,
 * together with the FindFriendAdapter that built it.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class ItemViewHolder {

	TextView functionText = null;
	EmojiconTextView descriptionText = null;
	ImageView iconView = null;

	final FindFriendAdapter owner;
	
	/**
	 * The casts expect the row layout to hold these ids with these view types.
	 */
	ItemViewHolder(FindFriendAdapter owner, View view) {
		this.owner = owner;
		functionText =(TextView) view.findViewById(R.id.function);
		descriptionText =(EmojiconTextView) view.findViewById(R.id.description);
		iconView = (ImageView) view.findViewById(R.id.icon);				
	}
}
