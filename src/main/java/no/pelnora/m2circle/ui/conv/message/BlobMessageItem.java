/*
 * Conversation item for a transferred file: it carries the file path, an optional decoded
 * thumbnail bitmap and a percentage progress value, and lazily builds one ImageMessageRow that
 * reads these fields when bound.
 */
package no.pelnora.m2circle.ui.conv.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import no.pelnora.m2.core.call.SecurityMode;

public class BlobMessageItem extends ConversationItem {
    private String filePath = "";
    private Bitmap thumbnail = null;
    /**
     * Percent complete, 0 to 100; ImageMessageRow treats exactly 100 as finished and hides its
     * progress controls.
     */
    private int progress = 0;

    /**
     * Cached row, so repeated createView calls return the same row instead of inflating a new
     * layout.
     */
    MessageRowView view;

    public BlobMessageItem(String senderName, SecurityMode message,
                           long timestamp, boolean received, boolean outgoing, String content,
                           String filePath, byte[] thumbnail) {

        super(senderName, message, timestamp, received, outgoing, content);

        this.setFilePath(filePath);
        // A file sent without a thumbnail (null), or with undecodable bytes, has no thumbnail.
        if (thumbnail != null)
            this.setThumbnail(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public MessageRowView createView(Context context) {
        if (view == null)
            view = new ImageMessageRow(context, this);

        return view;
    }

    /**
     * Only stores the value; the row shows it on its next bind, which is why FileProgressUpdater
     * notifies the adapter afterwards.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getProgress() {
        return progress;
    }
}
