/*
 * Caches the title, subtitle and icon of an adapter_simple_row row for ProfileMenuAdapter, using
 * the same view ids as OptionViewHolder, since both adapters inflate that layout.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class ProfileViewHolder {
	TextView title = null;
	EmojiconTextView subtitle = null;
	ImageView icon = null;
	final ProfileMenuAdapter adapter;

	ProfileViewHolder(ProfileMenuAdapter adapter, View rowView) {
		this.adapter = adapter;
		title = (TextView) rowView.findViewById(R.id.function);
		subtitle = (EmojiconTextView) rowView.findViewById(R.id.description);
		icon = (ImageView) rowView.findViewById(R.id.icon);
	}
}
