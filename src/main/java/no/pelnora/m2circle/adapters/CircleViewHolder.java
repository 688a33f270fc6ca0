/*
 * Caches the views of one circle row so CircleListAdapter can rebind a recycled row without
 * looking each view up again. If an id is missing from the inflated layout, findViewById returns
 * null and that field stays null.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.pelnora.m2circle.R;

/**
 * Holds the views of a circle row.
 */
public class CircleViewHolder {
	TextView name = null;
	ImageView photo = null;
	TextView description = null;
	TextView circleType = null;
	
	/**
	 * Both are LinearLayouts used as buttons, and CircleListAdapter makes exactly one of them
	 * visible per row.
	 */
	LinearLayout installButton = null;
	LinearLayout installedButton = null;
	
	final CircleListAdapter owner;
	/**
	 * Constructor
	 */
	CircleViewHolder(CircleListAdapter adapter, View rowView) {
		owner = adapter;
		name = (TextView) rowView.findViewById(R.id.ed_circlename);
		description = (TextView) rowView.findViewById(R.id.ed_desc);
		circleType = (TextView) rowView.findViewById(R.id.ed_circletype);
		photo = (ImageView) rowView.findViewById(R.id.iv_circlephoto);
		
		installButton = (LinearLayout) rowView.findViewById(R.id.btnInstall);
		installedButton = (LinearLayout) rowView.findViewById(R.id.btnInstalled);
	}
}
