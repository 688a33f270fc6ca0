package no.pelnora.m2circle.ui.emoji;

/**
 * Emoji of the people tab; each has an emoji_<hex> drawable.
 */
public class PeopleEmojis {
    public static final Emojicon[] DATA = new Emojicon[]{Emojicon.of(0x1f604), Emojicon.of(0x1f603), Emojicon.of(0x1f609), Emojicon.of(0x1f60d), Emojicon.of(0x1f622)};
}
