package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import no.pelnora.m2circle.ui.emoji.EmojiconHelper;

/**
 * Turns message text into html where each known emoji is an <img src="emoji_<hex>.png"> tag, and
 * renders it with the images drawn at the given size.
 */
public class Emojiconizer {

    public CharSequence emojify(Context context, CharSequence text, int size) {
        StringBuilder html = new StringBuilder();
        String plain = text.toString();
        for (int i = 0; i < plain.length(); ) {
            int codePoint = plain.codePointAt(i);
            int length = Character.charCount(codePoint);
            if (EmojiconHelper.getResourceId(context, codePoint) != 0) {
                html.append("<img src=\"emoji_").append(Integer.toHexString(codePoint)).append(".png\"/>");
            } else {
                html.append(TextUtils.htmlEncode(plain.substring(i, i + length)).replace("\n", "<br/>"));
            }
            i += length;
        }
        return Html.fromHtml(html.toString(), new EmojiImageGetter(this, context, size), null);
    }
}
