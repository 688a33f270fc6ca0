package no.pelnora.m2circle.ui.search;

import android.view.View;
import android.widget.AdapterView;

import no.pelnora.keystore.Contact;

class ResultItemClickListener implements AdapterView.OnItemClickListener {

	ResultItemClickListener(SearchResultsController controller) {
		owner = controller;
	}

	/**
	 * Registers the chosen contact with the directory, then connects to it.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Contact item = (Contact) owner.adapter.getItem(position);

		// 1. Tell the directory that we clicked on this result.
		owner.circle.getContactManager().addEntry(item);

		// 2. connect, unless the result is ourselves
		if (!item.getJid().equals(owner.circle.getPeerId())) {
			owner.circle.callUser(item);
		}
	}

	final SearchResultsController owner;
}
