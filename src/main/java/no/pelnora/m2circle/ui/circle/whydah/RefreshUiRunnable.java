/*
 * Recomputes list visibility and reloads the visible conversations into the adapter; the null
 * check covers refreshes that arrive before the lists are set up.
 */
package no.pelnora.m2circle.ui.circle.whydah;

class RefreshUiRunnable implements Runnable {
    final WhydahMemberSelectActivity activity;
    RefreshUiRunnable(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateListVisibility();
        if (activity.conversationAdapter != null) {
            activity.conversationAdapter.setConversations(activity.circle.getVisibleConversations(false));
        }
    }
}
