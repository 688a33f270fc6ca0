/*
 * Resolves image sources found in HTML text to drawables in the app's own resources, bounded to a
 * square of the configured pixel size.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

class EmojiImageGetter implements Html.ImageGetter {
    final Emojiconizer owner;
    private final Context context;
    private final int size;

    EmojiImageGetter(Emojiconizer owner, final Context context, final int size) {
        this.owner = owner;
        this.context = context;
        this.size = size;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        Resources res = context.getResources();
        // Every ".png" is stripped and the rest is looked up as a drawable name, so "smile.png"
        // resolves to "smile"; an unknown name gives 0 and the method returns null.
        int resourceImage = res.getIdentifier(source.replace(".png", ""), "drawable", context.getPackageName());

        if (resourceImage != 0) {
            drawable = res.getDrawable(resourceImage);
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }

        return drawable;
    }
}
