package no.pelnora.m2circle.ui.emoji;

/**
 * Emoji of the punctuation tab; each has an emoji_<hex> drawable.
 */
public class PunctuationEmojis {
    public static final Emojicon[] DATA = new Emojicon[]{Emojicon.of(0x2764), Emojicon.of(0x2757), Emojicon.of(0x2753), Emojicon.of(0x2714)};
}
