package no.pelnora.m2circle.ui;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

/**
 * Types the PIN pad keys into the password field: digit keys append their character, the delete
 * key removes the last one.
 */
class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	final PasswordPromptingActivity activity;

	KeyboardActionListener(PasswordPromptingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable text = activity.passwordField.getText();
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else {
			text.append((char) primaryCode);
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
		activity.passwordField.getText().append(text);
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
