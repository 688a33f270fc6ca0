package no.pelnora.m2circle.ui.emoji;

/**
 * Emoji of the car tab; each has an emoji_<hex> drawable.
 */
public class CarEmojis {
    public static final Emojicon[] DATA = new Emojicon[]{Emojicon.of(0x1f697), Emojicon.of(0x1f68c), Emojicon.of(0x2708), Emojicon.of(0x1f6b2)};
}
