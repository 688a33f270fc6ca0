/*
 * Conversation item holding plain message text, which TextMessageRow sets and emojifies on bind;
 * it builds that row lazily and returns the same instance afterwards.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;

import no.pelnora.m2.core.call.SecurityMode;

public class TextMessageItem extends ConversationItem {
    /**
     * Displayed body, kept apart from the inherited content field.
     */
    public String text;

    MessageRowView view;

    public TextMessageItem(String senderName, SecurityMode message,
                           long timestamp, boolean received, boolean outgoing, String content,
                           String text) {
        super(senderName, message, timestamp, received, outgoing, content);

        this.text = text;
    }

    @Override
    public MessageRowView createView(Context context) {
        if (view == null) {
            view = new TextMessageRow(context, this);
        }

        return view;
    }
}
