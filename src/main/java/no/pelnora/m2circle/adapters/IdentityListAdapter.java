/*
 * Lists stored Credentials with a name, an avatar and a delete button per row. getView reuses rows
 * through the IdentityViewHolder kept in the row's tag, and on each bind attaches a fresh
 * DeleteIdentityClickListener for the row's position. That listener deletes the user from
 * UserStore and removes it from this adapter, so ArrayAdapter redraws the list.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2circle.R;

/**
 * The identity listview adapter class is used for listing
 * stored identities, each with a delete button.
 *
 */
public class IdentityListAdapter extends ArrayAdapter {
	Context context;
	protected LayoutInflater inflater;
	
	public IdentityListAdapter(Context context, List items) {
		super(context, R.layout.adapter_identity_row, items);
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Uses the contact's picture bytes when there are any, otherwise decodes the bundled default
	 * avatar; the options apply only to that fallback decode.
	 */
	private Bitmap loadAvatar(Contact value) {
		Bitmap photo = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		// With inScaled false the bundled avatar keeps its pixel size instead of being scaled to
		// the screen density.
		options.inScaled = false;
		
		if (value.getPicture() != null && value.getPicture().length > 0) {
			photo = BitmapFactory.decodeByteArray(value.getPicture() , 0, value.getPicture().length);
		} else {
			photo = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.avatar_male_gray_on_clear_48x48, options);
		}
		
		return photo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IdentityViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_identity_row, null);
			holder = new IdentityViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (IdentityViewHolder)convertView.getTag();
		}
		
		if (holder != null) {
			Credentials identity = (Credentials)getItem(position);
			// A display name that is blank after trimming falls back to the user id, so "  " shows
			// the id instead.
			holder.title.setText(identity.getDisplayName().trim().equals("") ? identity.getUserId() : identity.getDisplayName());
			holder.icon.setImageBitmap(loadAvatar(identity.getContact()));
			// The listener is replaced on each bind so a recycled row deletes the identity now at
			// its position.
			holder.deleteButton.setOnClickListener(new DeleteIdentityClickListener(this, position));
		}

		return convertView;
	}

}
