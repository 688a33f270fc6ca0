/*
 * Caches the title, avatar and delete button of one identity row so IdentityListAdapter can rebind
 * recycled rows without repeated lookups; owner is the adapter that built it.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.pelnora.m2circle.R;

public class IdentityViewHolder {
	TextView title = null;
	LinearLayout deleteButton = null;
	ImageView icon = null;
	final IdentityListAdapter owner;
	/**
	 * Constructor
	 */
	IdentityViewHolder(IdentityListAdapter adapter, View rowView) {
		owner = adapter;
		title = (TextView) rowView.findViewById(R.id.identity_id);
		icon = (ImageView) rowView.findViewById(R.id.ic_photo);
		deleteButton = (LinearLayout) rowView.findViewById(R.id.delete);
	}
}
