package no.pelnora.m2circle.ui.emoji;

import android.content.Context;
import android.text.Spannable;

/**
 * The emojicon popup plus the emoji spans: each emoji code point that has an emoji_<hex> drawable
 * is drawn as that image.
 */
public class EmojiconHelper extends EmojiconPopup {

    /**
     * Drawable of the code point, or 0. Code points below U+2000 are plain text and never looked up.
     */
    public static int getResourceId(Context context, int codePoint) {
        if (codePoint < 0x2000) return 0;
        return context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            int resourceId = getResourceId(context, codePoint);
            if (resourceId != 0) {
                text.setSpan(new EmojiSpan(context, resourceId, emojiSize), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }
}
