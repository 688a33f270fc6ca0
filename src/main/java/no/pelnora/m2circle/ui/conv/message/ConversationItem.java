/*
 * Base model for one conversation entry: it stores sender, direction, delivery flags and content,
 * precomputes display strings for time and date from the timestamp, and leaves building the
 * on-screen row to subclasses.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;

import java.util.Date;

import no.pelnora.util.DateUtils;
import no.pelnora.m2.core.call.SecurityMode;

public abstract class ConversationItem {
    public String senderName;
    public String dateText;
    public String timeText;
    public boolean outgoing;
    public long timestamp;
    public String content;
    public SecurityMode message;
    public boolean received = false;
    public boolean sent = false;
    public boolean pending = false;

    public ConversationItem(String senderName, SecurityMode message,
                            long timestamp, boolean received, boolean outgoing, String content) {
        this.senderName = senderName;

        this.timestamp = timestamp;
        // Epoch-millisecond timestamps of zero or below get empty time and date strings rather
        // than a formatted epoch.
        if (timestamp > 0) {
            timeText = DateUtils.format(new Date(timestamp), "HH:mm");
            dateText = DateUtils.format(new Date(timestamp), "E MMM dd, yyyy");
        } else {
            timeText = "";
            dateText = "";
        }

        this.outgoing = outgoing;
        this.received = received;
        this.content = content;
        this.message = message;
    }

    /**
     * Subclasses return a row view for this item; both subclasses here cache it so the same row is
     * reused.
     */
    public abstract MessageRowView createView(Context context);
}
