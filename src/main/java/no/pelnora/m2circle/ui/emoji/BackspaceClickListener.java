/*
 * Forwards backspace taps to the popup's backspace listener, read at click time; while none is
 * set, a tap does nothing.
 */
package no.pelnora.m2circle.ui.emoji;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
    final EmojiconPopup popup;

    BackspaceClickListener(EmojiconPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (popup.backspaceListener != null) {
            popup.backspaceListener.onEmojiconBackspaceClicked(view);
        }
    }
}
