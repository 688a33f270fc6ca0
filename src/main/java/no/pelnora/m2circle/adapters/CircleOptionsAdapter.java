/*
 * Shows a fixed array of option titles, picking each row's icon and description by exact match on
 * the title text. Rows are inflated once and reused through the OptionViewHolder kept in their
 * tag.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.pelnora.m2circle.R;

public class CircleOptionsAdapter extends ArrayAdapter {
	private final Context context;
	private final String[] items;

	public CircleOptionsAdapter(Context context, String[] items) {
		// The layout id -1 is never used, because getView inflates its own row layout.
		super(context, -1, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_simple_row, null);
			convertView.setTag(new OptionViewHolder(this, convertView));
		}
		OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
		String current = items[position];

		holder.title.setText(current);
		// The description is cleared first so a recycled row does not keep an earlier option's
		// text, and a title matching none of the three strings ends with an empty description and
		// no icon set here.
		holder.description.setText("");
		if (current.equals("Anonymous circle")) {
			holder.icon.setImageResource(R.drawable.anonymous);
			holder.description
					.setText("Enable access to anonymous circle. There are no user registration for this circle. Only enter a user id, tell you friend and be anonymous for anyone else.");

		} else if (current.equals("Private users circles")) {
			holder.icon.setImageResource(R.drawable.unlock);
			holder.description.setText("Enable your own anonymous circles and your own private users domain for absolute privacy");

		} else if (current.equals("IP address protect")) {
			holder.icon.setImageResource(R.drawable.unlock);
			holder.description.setText("Enable IP protecting middleman proxies for hideing your IP address for other party. (can be turned on and off)");
		}

		return convertView;
	}
}
