package no.pelnora.m2circle.ui.emoji;

/**
 * Emoji of the nature tab; each has an emoji_<hex> drawable.
 */
public class NatureEmojis {
    public static final Emojicon[] DATA = new Emojicon[]{Emojicon.of(0x1f436), Emojicon.of(0x1f431), Emojicon.of(0x1f339), Emojicon.of(0x2600)};
}
