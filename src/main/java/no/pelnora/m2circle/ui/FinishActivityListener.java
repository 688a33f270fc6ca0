/*
 * Click handler that finishes the help activity.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {
	final HelpActivity editor;

	FinishActivityListener(HelpActivity editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View button) {
		editor.finish();
	}
}
