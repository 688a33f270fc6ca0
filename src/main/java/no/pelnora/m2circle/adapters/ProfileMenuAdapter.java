/*
 * Builds the rows of a profile menu from fixed titles, choosing each row's icon and subtitle by
 * exact match on the title text. The user's Credentials are fetched once in the constructor from
 * the circle's peer registry and used for the "My profile" row. Rows are reused through the
 * ProfileViewHolder kept in their tag.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;

public class ProfileMenuAdapter extends ArrayAdapter {
	private final Context context;
	private final String[] items;
	NetspaceService account;
	Credentials profile;
	
	public ProfileMenuAdapter(Context context, NetspaceService circle, String[] items) {
		// The layout id -1 is never used, because getView inflates its own row layout.
		super(context, -1, items);
		this.context = context;
		this.items = items;
		this.account = circle;
		// The circle must not be null, and its peer registry must be set, or this line throws.
		this.profile = circle.getPeerRegistry().getSettings();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_simple_row, null);
			convertView.setTag(new ProfileViewHolder(this, convertView));
		}
		
		ProfileViewHolder holder = (ProfileViewHolder)convertView.getTag();
		String current = items[position];
		
		holder.title.setText(current);
		// The subtitle is cleared first so a recycled row does not keep another item's text, and
		// titles matching no branch keep the empty subtitle.
		holder.subtitle.setText("");
		if (current.equals("My profile")) {
			// Shows the contact's picture when it has bytes, otherwise the default avatar
			// drawable.
			if (profile.getContact().getPicture() != null && 
					profile.getContact().getPicture().length > 0) {
				Bitmap image = BitmapFactory.decodeByteArray(profile.getContact().getPicture() , 0, profile.getContact().getPicture().length);
				holder.icon.setImageBitmap(image);
			} else {
				holder.icon.setImageResource(R.drawable.default_avatar);
			}
			holder.subtitle.setText("Update my user information");
			// For this row the array title is replaced by the user's display name.
			holder.title.setText(profile.getDisplayName());
			
		} else if (current.equals("Change password")) {
			// "Change password" sets only an icon and keeps the cleared subtitle.
			holder.icon.setImageResource(R.drawable.ic_pass);
			
		} else if (current.equals("Delete my user identity")) {
			holder.icon.setImageResource(R.drawable.ic_action_remove);
			holder.subtitle.setText("Remove completely your user identity from the service.");
			
		} else if (current.equals("Switch to another identity")) {
			holder.subtitle.setText("Log out of the service. When you confirm the service will not automatically start again after the applciation starts.");
			holder.icon.setImageResource(R.drawable.ic_action_logout);
		}
		
		return convertView;
	}
}
