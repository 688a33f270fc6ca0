/*
 * Row view for text messages: it sizes the text from a global setting, registers it for the
 * activity's context menu, and on bind sets the text and converts emoji codes.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.conv.ConversationActivity2;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class TextMessageRow extends MessageRowView {
    EmojiconTextView messageText;

    public TextMessageRow(Context context,
                          TextMessageItem message) {
        super(context, message);

        // The context must be a ConversationActivity2, because the constructor casts it to
        // register the context menu.
        messageText = (EmojiconTextView) findViewById(R.id.message_text);

        float textSize = 14;

        // Setting "1" gives 16, "2" gives 18, anything else keeps 14; setTextSize with one
        // argument uses scaled pixels.
        if (ChatSettings.onlineStatus.equals("1")) {
            textSize = 16;
        } else if (ChatSettings.onlineStatus.equals("2")) {
            textSize = 18;
        }

        messageText.setTextSize(textSize);

        ((ConversationActivity2) context).registerForContextMenu(messageText);
    }

    @Override
    public void bind() {
        super.bind();

        messageText.setText(((TextMessageItem) message).text);
        messageText.applyEmojicons();
    }

    @Override
    public int getLeftResource() {
        return R.layout.feed_text_row_left;
    }

    @Override
    public int getRightResource() {
        return R.layout.feed_text_row_right;
    }
}
