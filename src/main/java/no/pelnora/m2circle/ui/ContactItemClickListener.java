/*
 * Item click handler for the main screen's list: the clicked position indexes the activity's
 * adapter, and the item, which must be a NetspaceService, is opened as a circle.
 */
package no.pelnora.m2circle.ui;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.m2.core.NetspaceService;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final M2CircleMain mainActivity;

	ContactItemClickListener(M2CircleMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int found, long arg3) {
		NetspaceService discoveredService = (NetspaceService) mainActivity.adapter.getItem(found);
		mainActivity.openCircle(discoveredService);
	}
}
