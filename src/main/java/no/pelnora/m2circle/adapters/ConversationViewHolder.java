/*
 * Holds the views of one conversation-list row, found in the inflated view, together with a flag
 * that tells header rows from conversation rows. ConversationAdapter compares that flag with the
 * item at a position to decide whether a recycled view can be reused.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.pelnora.m2circle.R;

public class ConversationViewHolder {

    final ConversationAdapter owner;
    boolean header = false;
    ImageView photo = null;
    TextView name = null;
    TextView memberStatus = null;
    ImageView onlineStatus = null;
    ImageView notifyIcon = null;
    TextView unreadCount = null;
    LinearLayout deleteButton = null;
    ImageView onHoldIcon = null;
    boolean selected = false;
    LinearLayout layout = null;
    boolean expanded = false;

    ConversationViewHolder(ConversationAdapter owner,View view, boolean header) {
        this.owner = owner;
        this.header = header;
        // findViewById returns null for ids the layout lacks; the adapter binds header rows
        // through findViewById on the view, never through these fields.
        layout = (LinearLayout) view.findViewById(R.id.layout);
        photo = (ImageView) view.findViewById(R.id.photo);
        onlineStatus = (ImageView) view.findViewById(R.id.onlinestatus);
        name = (TextView) view.findViewById(R.id.conversation_name);
        notifyIcon = (ImageView) view.findViewById(R.id.notify);
        unreadCount = (TextView) view.findViewById(R.id.unread);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete);
        onHoldIcon = (ImageView) view.findViewById(R.id.onhold);
        memberStatus = (TextView) view.findViewById(R.id.member_status);
    }
}
