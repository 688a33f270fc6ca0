/*
 * Starts a global search with the query field's text, trimmed of outer whitespace, through the
 * activity's search controller.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

class GlobalSearchButtonClick implements View.OnClickListener {

	GlobalSearchButtonClick(GlobalFriendsActivity globalFriendsActivity) {
		owner = globalFriendsActivity;
	}

	public void onClick(View v) {
		owner.searchController.search(owner.queryField.getText().toString().trim());
	}
	
	final GlobalFriendsActivity owner;
}
