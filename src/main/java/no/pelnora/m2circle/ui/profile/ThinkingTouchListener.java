/*
 * Closes the emoji picker on every touch of the thinking-status entry field.
 */
package no.pelnora.m2circle.ui.profile;

import android.view.MotionEvent;
import android.view.View;

class ThinkingTouchListener implements View.OnTouchListener {

	final ThinkingStatusActivity activity;
	
	ThinkingTouchListener(ThinkingStatusActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideEmojiPicker();
		// Returning false leaves the touch for the field itself to handle.
		return false;
	}

}
