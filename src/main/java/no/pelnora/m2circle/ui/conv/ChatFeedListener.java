package no.pelnora.m2circle.ui.conv;

import no.pelnora.m2.core.cache.CacheItem;
import no.pelnora.m2.core.cache.CachedFile;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2circle.core.ChatCallbacks;
import no.pelnora.m2circle.ui.conv.message.ConversationItem;

/**
 * The conversation screen's chat listener: session events arrive on worker threads and are
 * posted to the screen's UI thread.
 */
class ChatFeedListener implements ChatCallbacks {
    final ConversationActivity2 activity;

    ChatFeedListener(ConversationActivity2 activity) {
        this.activity = activity;
    }

    private void refresh() {
        activity.runOnUiThread(new FeedUpdateTask(activity, null));
    }

    @Override
    public void onFeedUpdated(ConversationItem item) {
        activity.runOnUiThread(new FeedUpdateTask(activity, item));
    }

    @Override
    public void onStart() {
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onStop2() {
        refresh();
    }

    @Override
    public void onMessageSent(String messageId) {
        refresh();
    }

    @Override
    public void onMessageReceived(Member member) {
        refresh();
    }

    @Override
    public void onMessageDeleted(Member member) {
        refresh();
    }

    @Override
    public void onMessageFailed(Member member) {
        refresh();
    }

    @Override
    public void onMessageRead(Member member) {
        refresh();
    }

    @Override
    public void onAttachment(CachedFile item) {
        refresh();
    }

    /**
     * A saved piece of a file: its row's progress is updated.
     */
    @Override
    public void onContactUpdate(CacheItem item) {
        activity.runOnUiThread(new FileProgressUpdater(activity, item));
    }

    /**
     * Adding members can turn the talk into a new group conversation, which is then shown.
     */
    @Override
    public void onCallStateChanged(Conversation conv) {
        if (conv != activity.conversation) {
            ConversationActivity2.startConversation(activity, conv);
            activity.finish();
        }
    }

    @Override
    public void onProgress(String id, int progress) {
        activity.logInfo("progress " + id + " " + progress);
    }

    @Override
    public void onCircleEvent(String status) {
        activity.logInfo(status);
    }

    @Override
    public void onStatusChanged(String status) {
        activity.logInfo(status);
    }

    @Override
    public void onCircleInvite(String peerName) {
        activity.logInfo("invite " + peerName);
    }

    @Override
    public void onTyping(String userId) {
    }

    @Override
    public void onJoined(String userId) {
        refresh();
    }

    @Override
    public void onUserJoined(String userId) {
        refresh();
    }

    @Override
    public void onLeft(String userId) {
        refresh();
    }

    @Override
    public void onUserRemoved(String userId) {
        activity.logInfo(userId);
    }

    @Override
    public void onNickChanged(String userId) {
        refresh();
    }

    public void onError(String message) {
        activity.logInfo(message);
    }

    public void onWarning(String message) {
        activity.logInfo(message);
    }

    public void onNotice(String message) {
        activity.logInfo(message);
    }
}
