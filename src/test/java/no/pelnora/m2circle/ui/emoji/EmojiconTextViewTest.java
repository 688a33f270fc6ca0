package no.pelnora.m2circle.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.pelnora.m2circle.R;

@RunWith(RobolectricTestRunner.class)
public class EmojiconTextViewTest {
    static final String SMILE = new String(Character.toChars(0x1f604));

    @Test
    public void emojiAreImagesAtTheStyledSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiconTextView view = new EmojiconTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.emojiconSize, "30px").build());
        view.setText("a<b " + SMILE + " \u00e6");
        Spanned text = (Spanned) view.getText();
        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(1, spans.length);
        assertEquals(SMILE, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(30, spans[0].getDrawable().getBounds().width());

        // the html form keeps the plain text and draws the emoji at the same size
        view.applyEmojicons();
        text = (Spanned) view.getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(30, images[0].getDrawable().getBounds().height());
        assertEquals("a<b ", text.subSequence(0, text.getSpanStart(images[0])).toString());
    }
}
