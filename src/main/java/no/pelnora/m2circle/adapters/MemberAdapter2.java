/*
 * Shows Contact entries as member rows with name, notes, avatar, presence icon and delete button,
 * and getView wires the click listeners for each row. toggleSelection flips a contact in
 * selectedMembers and redraws the list. When showSelection is set, getView then shows the checkbox
 * only for selected contacts.
 */
package no.pelnora.m2circle.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;

public class MemberAdapter2 extends ArrayAdapter<Contact> {

	protected LayoutInflater inflater;

	boolean showSelection;
	boolean showActions;
	
	/**
	 * Keyed by jid, so toggling the same jid twice leaves it unselected.
	 */
	public Map<String, Contact> selectedMembers = new HashMap<String, Contact>();

	NetspaceService circle;
	Context context;

	public MemberAdapter2(Context context, NetspaceService circle, List<Contact> identities, boolean showSelection, boolean showActions) {
		super(context, R.layout.adapter_memberinfo_row, identities);
		this.context = context;
		this.circle = circle;

		// "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		this.showSelection = showSelection;
		this.showActions = showActions;
	}

	/**
	 * Decodes non-empty picture bytes. A null or empty picture falls back to the bundled gray
	 * avatar, which is decoded with inScaled false so it keeps its pixel size.
	 */
	private Bitmap loadAvatar(Contact item) {
		Bitmap avatar = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = 160;
		opts.inScaled = false;

		if (item.getPicture() != null && item.getPicture().length > 0) {
			avatar = BitmapFactory.decodeByteArray(item.getPicture(), 0, item.getPicture().length);
		} else {
			avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_male_gray_on_clear_48x48, opts);
		}

		return avatar;
	}

	protected void showRemoveConfirmation(Contact contact) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so only Yes or No closes it; Yes hands the contact to
		// ConfirmDeleteClickListener.
		builder.setMessage("This member is being appeared in other conversations which will also be completely removed. Are you sure you want to remove this member?")
				.setCancelable(false)
				.setPositiveButton("Yes", new ConfirmDeleteClickListener(this, contact))
				.setNegativeButton("No", new DismissDialogClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void toggleSelection(Contact contact) {
		if (!selectedMembers.containsKey(contact.getJid()))
			selectedMembers.put(contact.getJid(), contact);
		else
			selectedMembers.remove(contact.getJid());

		// Redraws the list so getView updates checkbox visibility.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (null == view) {
			view = inflater.inflate(R.layout.adapter_memberinfo_row, null);

		}
		
		MemberViewHolder holder = new MemberViewHolder(this, view);

		if (holder != null) {

			Contact item = getItem(position);

			holder.name.setText(item.getDisplayName());
			holder.status.setText(item.getNotes());
			holder.photo.setImageBitmap(loadAvatar(item));
				
			holder.photo.setOnClickListener(new RegisterInfoClickListener(this, item));

			// Only the exact presence "Online" gives the active icon; any other value gives the
			// waiting icon.
			holder.statusIcon.setImageResource(item.getPresence().equals("Online") ? R.drawable.active : R.drawable.waitingtobeactive);

			// Checkbox visibility is set only when showSelection is on.
			if (showSelection) {
				if (selectedMembers.containsKey(item.getJid()))
					holder.checkbox.setVisibility(View.VISIBLE);
				else
					holder.checkbox.setVisibility(View.GONE);
			}
			// Each bind attaches fresh listeners built with the current item, so a recycled row
			// acts on its new contact.
			holder.deleteButton.setOnClickListener(new RemoveIdentityClickListener(this, item));
		}

		return view;
	}
}
