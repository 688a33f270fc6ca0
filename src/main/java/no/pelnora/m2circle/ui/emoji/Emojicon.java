package no.pelnora.m2circle.ui.emoji;

import java.io.Serializable;

/**
 * The Emojicon class represents a single emoji character and provides
 * support for creating it from a String, char or code point and getting it as a String.
 */
public class Emojicon implements Serializable {
    private String value;

    /**
     * Instances are created only through the of() factories.
     */
    private Emojicon() {
    }

    /**
     * A single char covers only code points up to U+FFFF.
     */
    public static Emojicon of(char value) {
        Emojicon e = new Emojicon();
        e.value = Character.toString(value);
        return e;
    }

    public static Emojicon of(int value) {
        Emojicon e = new Emojicon();
        e.value = codePointToString(value);
        return e;
    }

    public static Emojicon of(String value) {
        Emojicon e = new Emojicon();
        e.value = value;
        return e;
    }

    /**
     * A code point up to U+FFFF fits in one char. Larger ones, such as 0x10000, become a two-char
     * surrogate pair.
     */
    public static final String codePointToString(int value) {
        if (Character.charCount(value) == 1) {
            return String.valueOf((char) value);
        } else {
            return new String(Character.toChars(value));
        }
    }

    public String getValue() {
        return value;
    }
}
