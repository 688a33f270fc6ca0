/*
 * Forwards a click to the thinking-status screen's clearText, which empties the entry text.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {

	final ThinkingStatusActivity activity;
	
	ClearTextClickListener(ThinkingStatusActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.clearText();
	}

}
