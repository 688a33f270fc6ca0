/*
 * Caches the title, description and icon views of an adapter_simple_row row for
 * CircleOptionsAdapter. The description view must be an EmojiconTextView, or the cast throws.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class OptionViewHolder {
	TextView title = null;
	EmojiconTextView description = null;
	ImageView icon = null;
	final CircleOptionsAdapter owner;

	OptionViewHolder(CircleOptionsAdapter adapter, View rowView) {
		owner = adapter;
		title = (TextView) rowView.findViewById(R.id.function);
		description = (EmojiconTextView) rowView
				.findViewById(R.id.description);
		icon = (ImageView) rowView.findViewById(R.id.icon);
	}
}
