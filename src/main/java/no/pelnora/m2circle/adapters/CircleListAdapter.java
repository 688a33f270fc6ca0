/*
 * Backs a list of circle profiles built from a map, with one row per profile. setCircles fills the
 * list, and getView binds each row through a CircleViewHolder kept in the row's tag. Rows for
 * circles that are not installed get a CircleInstallClickListener, which installs the circle and
 * then calls notifyDataSetChanged on this adapter. Whether a row counts as installed is looked up
 * in ChatManager's netspaces on every bind, so a refresh is enough to update the buttons.
 */
package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.pelnora.keystore.Profile;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

/*
 * List adapter for circle profiles. Each row shows the circle
 * and an install button, or an installed marker when the
 * circle is already installed.
 */
public class CircleListAdapter extends BaseAdapter {
	/**
	 * Holds Profile objects in the map's key iteration order, and getItem casts them back to
	 * Profile.
	 */
	private List items = new LinkedList();
	protected LayoutInflater inflater;

	public CircleListAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * Replaces the adapter's items with the circles in the given map.
	*/
	public void setCircles(Map circles) {
		items.clear();
		this.notifyDataSetChanged();

		Set keys = circles.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			// Keys must be Strings and values Profiles, or these casts throw ClassCastException.
			String key = (String) iterator.next();
			Profile profile = (Profile) circles.get(key);
			items.add(profile); 
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * This method is used for returning id of
	 *Adapter item
	 */
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when setCircles reorders or replaces
		// the items.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CircleViewHolder holder;
		// A row is inflated only when there is nothing to recycle, and the holder in its tag saves
		// the view lookups on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_circle_row, null);			
			holder = new CircleViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CircleViewHolder)convertView.getTag();
		}
		
		if (holder != null) {
			Profile profile = (Profile)getItem(position);
			holder.name.setText(profile.getName());
			holder.description.setText(profile.getDescription());
			holder.circleType.setText(profile.getType().toString());
			

			if (profile.getKeyRaw() != null && profile.getKeyRaw().length > 0) {
				// If the bytes are not a decodable image, decodeByteArray returns null and the
				// image view is cleared.
				Bitmap image = BitmapFactory.decodeByteArray(profile.getKeyRaw(), 0, profile.getKeyRaw().length);
				holder.photo.setImageBitmap(image);
			} else {
				holder.photo.setImageResource(R.drawable.unknown);
			}
			
			// Both buttons get their visibility set on every bind because a recycled row may come
			// from a circle in the other state.
			boolean installed = ChatManager.getInstance().getNetspaces().containsKey(profile.getId());
			holder.installButton.setVisibility(installed ? View.GONE : View.VISIBLE);
			holder.installedButton.setVisibility(installed ? View.VISIBLE : View.GONE);
			if (!installed) {
				// The listener is rebuilt on each bind so a recycled row installs the profile at
				// its current position.
				holder.installButton.setOnClickListener(new CircleInstallClickListener(this, position));
			}
		}
		
		return convertView;
	}
	
	
	/**
	 * The base activity
	 */
	Activity activity;

}
