/*
 * Reports one emoji to the adapter's listener when its cell is tapped; the listener is read from
 * the adapter at click time.
 */
package no.pelnora.m2circle.ui.emoji;

import android.view.View;

class EmojiClickListener implements View.OnClickListener {
    final EmojiAdapter adapter;
    private final Emojicon emojicon;

    EmojiClickListener(EmojiAdapter adapter, Emojicon emojicon) {
        this.adapter = adapter;
        this.emojicon = emojicon;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onEmojiconClicked(emojicon);
    }
}
