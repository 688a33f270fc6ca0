package no.pelnora.m2circle.ui.emoji;

/**
 * Emoji of the object tab; each has an emoji_<hex> drawable.
 */
public class ObjectEmojis {
    public static final Emojicon[] DATA = new Emojicon[]{Emojicon.of(0x1f381), Emojicon.of(0x1f4f1), Emojicon.of(0x1f4a1), Emojicon.of(0x1f3b5)};
}
