/*
 * Recomputes a file message's transfer percentage from its cache owner's loaded and total page
 * counts, stores it on the matching conversation item, and redraws the list; any exception is
 * logged instead of propagating.
 */
package no.pelnora.m2circle.ui.conv;

import android.util.Log;

import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2circle.ui.conv.message.BlobMessageItem;

class FileProgressUpdater implements Runnable {
    final ConversationActivity2 activity;
    private final CacheItem fileMessage;

    FileProgressUpdater(ConversationActivity2 activity, CacheItem fileMessage) {
        this.activity = activity;
        this.fileMessage = fileMessage;
    }

    @Override
    public void run() {
        try {

            // Looks up the displayed item by the cache item's identity; a null result skips the
            // update, and an item of another type fails the cast and is logged.
            BlobMessageItem fileItem = (BlobMessageItem) activity.chatSession.getConversation(fileMessage.getIdentity());

            if (fileItem != null) {
                if (fileMessage.getOwner().isComplete()) {
                    fileItem.setProgress(100);
                } else {
                    // Whole percent, rounded down: 3 of 8 pages gives 300 / 8 = 37; a page count
                    // of zero throws and lands in the catch below.
                    fileItem.setProgress((fileMessage.getOwner().getLoadedCount() * 100) / fileMessage.getOwner().getPageCount());
                }

                activity.messageAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Log.w(getClass().getName(), "error onFileReceivingProgress ", ex);
        }
    }
}
