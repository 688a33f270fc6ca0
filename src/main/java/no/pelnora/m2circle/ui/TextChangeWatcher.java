package no.pelnora.m2circle.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the field holds text and hides it when the field is empty.
 */
class TextChangeWatcher implements TextWatcher {
	final ClearableEditText editor;

	TextChangeWatcher(ClearableEditText editor) {
		this.editor = editor;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		editor.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
