/*
 * Click handler that empties the text field inside a ClearableEditText.
 */
package no.pelnora.m2circle.ui;

import android.view.View;

class ClearTextListener implements View.OnClickListener {
	final ClearableEditText editor;

	ClearTextListener(ClearableEditText editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View button) {
		editor.editText.setText("");
	}
}
