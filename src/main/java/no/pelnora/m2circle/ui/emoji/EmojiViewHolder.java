/*
 * Per-cell holder caching the emoji text view of a recycled grid cell.
 */
package no.pelnora.m2circle.ui.emoji;

class EmojiViewHolder {
    final EmojiAdapter adapter;
    EmojiconTextView emojiconText;

    EmojiViewHolder(EmojiAdapter adapter) {
        this.adapter = adapter;
    }
}
