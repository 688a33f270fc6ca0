/*
 * Text view that turns emoji codes into drawable spans on every setText, at a size that defaults
 * to the text size or comes from the emojiconSize attribute; applyEmojicons adds an Emojiconizer
 * pass and link handling.
 */
package no.pelnora.m2circle.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.conv.message.Emojiconizer;

/**
 * TextView which displays Emojis
 */
public class EmojiconTextView extends TextView {
    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            a.recycle();
        }

        // Resetting the text reprocesses anything set during super construction, before
        // emojiconSize had its value.
        setText(getText());
    }

    public void applyEmojicons() {
        setText(new SpannableStringBuilder(new Emojiconizer().emojify(getContext(), getText(), emojiconSize)));
        // Link movement makes clickable spans in the converted text respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    public void setEmojiconSize(int pixels){
    	emojiconSize = pixels;
    }    

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // The plain setText(CharSequence) call also lands here, so text gets spans at the current
        // emojiconSize; setEmojiconSize affects only later calls.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHelper.addEmojis(getContext(), builder, emojiconSize);
        super.setText(builder, type);
    }
}
