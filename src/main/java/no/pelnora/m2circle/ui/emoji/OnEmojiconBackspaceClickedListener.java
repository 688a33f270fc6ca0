package no.pelnora.m2circle.ui.emoji;

import android.view.View;

/**
 * Callback for taps on the popup's backspace button, including held repeats.
 */
public interface OnEmojiconBackspaceClickedListener {
    public void onEmojiconBackspaceClicked(View v);
}
