/*
 * Base row layout for a conversation entry: the constructor inflates the right-hand layout for
 * outgoing items or the left-hand one for incoming, then picks up the shared time and date-divider
 * views. bind fills either the delivery status icon or the sender name, plus the time, and
 * subclasses extend bind with their own content.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.pelnora.m2circle.R;

public abstract class MessageRowView extends RelativeLayout {
    /**
     * Not assigned here; subclasses that need it, such as ImageMessageRow, set it themselves.
     */
    Context context;
    LayoutInflater inflater;
    ConversationItem message;

    private ImageView statusView;
    private TextView senderView;
    private TextView timeView;
    private TextView dateView;
    /**
     * While true, bind keeps the date divider filled and visible; setting it false only clears the
     * flag and does not hide a divider already shown.
     */
    private boolean displayDateView = false;

    public MessageRowView(Context context, ConversationItem message) {
        super(context);

        this.message = message;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout ids come from abstract methods called during construction, so subclass
        // implementations must not depend on their own fields, which are not yet initialized.
        if (message.outgoing) {
            inflater.inflate(getRightResource(), this, true);

            // Only outgoing rows get a status view and only incoming rows a sender view; bind
            // touches just the one that exists for the direction.
            setStatusView((ImageView) findViewById(R.id.status));

        } else {
            inflater.inflate(getLeftResource(), this, true);

            setSenderView((TextView) findViewById(R.id.name_in_group_tv));
        }

        setTimeView((TextView) findViewById(R.id.date));
        setDateView((TextView) findViewById(R.id.date_divider));
    }

    public void bind() {
        if (message.outgoing) {
            getStatusView().setImageResource(message.received ? R.drawable.msg_status_received : R.drawable.msg_status_gray_waiting);
        } else {
            getSenderView().setText(message.senderName);
        }

        getTimeView().setText(message.timeText);

        if (displayDateView) {
            getDateView().setText(message.dateText);
            getDateView().setVisibility(View.VISIBLE);
        }
    }

    public TextView getDateView() {
        return dateView;
    }

    public abstract int getLeftResource();

    public abstract int getRightResource();

    public TextView getSenderView() {
        return senderView;
    }

    public ImageView getStatusView() {
        return statusView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    public void setDisplayDateView(boolean displayDateView) {
        this.displayDateView = displayDateView;

        if (this.displayDateView) {
            getDateView().setText(message.dateText);
            getDateView().setVisibility(View.VISIBLE);
        }
    }

    public void setSenderView(TextView senderView) {
        this.senderView = senderView;
    }

    public void setStatusView(ImageView statusView) {
        this.statusView = statusView;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }
}
