/*
 * Span that draws one drawable resource as a square emoji of the given pixel size, loading it on
 * first use and caching it afterwards.
 */
package no.pelnora.m2circle.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // If loading fails the exception is swallowed and null returned; the field stays null, so
        // the next call tries again.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, size, size);
            } catch (Exception e) {
                //swallow
            }
        }

        return drawable;
    }
}
