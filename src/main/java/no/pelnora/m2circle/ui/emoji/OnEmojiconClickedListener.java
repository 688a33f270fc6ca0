package no.pelnora.m2circle.ui.emoji;

/**
 * Callback receiving the emoji picked in the popup grid.
 */
public interface OnEmojiconClickedListener {
    public void onEmojiconClicked(Emojicon emojicon);
}
