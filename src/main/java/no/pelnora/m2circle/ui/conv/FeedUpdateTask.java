package no.pelnora.m2circle.ui.conv;

import no.pelnora.m2circle.ui.conv.message.ConversationItem;

/**
 * Runs a feed update on the UI thread: a null item reloads the whole feed.
 */
class FeedUpdateTask implements Runnable {
    final ConversationActivity2 activity;
    private final ConversationItem item;

    FeedUpdateTask(ConversationActivity2 activity, ConversationItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.updateFeed(item);
    }
}
