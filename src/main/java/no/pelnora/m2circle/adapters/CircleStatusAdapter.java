package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;

/**
 * List adapter showing each circle service with its status,
 * name, picture and pending notifications.
 *
 */
public class CircleStatusAdapter extends BaseAdapter  {
	/**
	 * Lists circle services with their status, name, image and pending notifications.
	 */
	private List items = new LinkedList();
	protected LayoutInflater inflater;

	public CircleStatusAdapter(Activity activity, Map circles) {
		this.activity = activity;
		this.inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		setCircles(circles);
	}
	
	/*
	 * Replaces the adapter's items with the circles in the given map.
	*/
	public void setCircles(Map circles) {
		// Items follow the map's key iteration order; the first notify drops old rows before the
		// refill.
		items.clear();
		this.notifyDataSetChanged();

		Set keys = circles.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			NetspaceService circle = (NetspaceService) circles.get(key);
			items.add(circle); 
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
	 * adapter item
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused: a fresh row is inflated on every call, and if anything
		// fails the passed in view is returned unchanged.
		View view = convertView;
		try {
			NetspaceService circle = (NetspaceService)items.get(position);
			view = inflater.inflate(R.layout.circle_item_row, null);
			
			ImageView status = (ImageView) view.findViewById(R.id.circlestatus);
			// A running circle shows the active image and one that is starting the waiting one;
			// any other state shows inactive.
			if (circle.isRunning()) {
				status.setBackgroundResource(R.drawable.active);
			} else if (circle.isStarting()) {
				status.setBackgroundResource(R.drawable.waitingtobeactive);
			} else {
				status.setBackgroundResource(R.drawable.inactive);
			}
			
			TextView groupname = (TextView) view.findViewById(R.id.groupname);
			groupname.setTypeface(null, Typeface.BOLD);
			groupname.setText(circle.getPeerRegistry().getName());
			
			// setup picture
			ImageView circleimage = (ImageView) view.findViewById(R.id.circle_image);
			if (circle.getPeerRegistry().getKeyRaw() != null &&  
					circle.getPeerRegistry().getKeyRaw().length > 0) {
				Bitmap image = BitmapFactory.decodeByteArray(circle.getPeerRegistry().getKeyRaw() , 
						0, 
						circle.getPeerRegistry().getKeyRaw().length);
				circleimage.setImageBitmap(image);
			} else {
				circleimage.setImageResource(R.drawable.unknown);
			}
						
			// setup pending notifications
			ImageView notify = (ImageView) view.findViewById(R.id.notify);
			// Any non zero call count shows the notify image; zero clears it.
			if (circle.getCallCount() != 0) {
				notify.setImageResource(R.drawable.notify);
			} else {
				notify.setImageDrawable(null);
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	
	/**
	 * The base activity
	 */
	Activity activity;
}
