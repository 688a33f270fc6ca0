/*
 * Text field that re-runs emoji span insertion over its whole text on every change, drawing emoji
 * at a size that defaults to the text size or comes from the emojiconSize attribute.
 */
package no.pelnora.m2circle.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import no.pelnora.m2circle.R;

/**
 * EditText with Emoji support
 */
public class EmojiconEditText extends EditText {
    /**
     * Emoji size in pixels; the setter only affects spans added by later text changes.
     */
    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        emojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());

        a.recycle();

        // Setting the text to itself triggers onTextChanged, so existing text is reprocessed with
        // the size just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        EmojiconHelper.addEmojis(getContext(), getText(), emojiconSize);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }
}
