/*
 * Restarts the member search as the user types. Each change cancels any requested background
 * search, hides the load-more footer and clears the member list. If no debounce thread is waiting,
 * it starts one that runs a local search about one second later.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final WhydahMemberSelectActivity activity;
    SearchTextWatcher(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // Clearing this makes a running SearchTask discard its results when it finishes.
        activity.searchRequested = false;
        if (activity.loadMoreView != null && activity.memberList.getFooterViewsCount() > 0) {
            activity.memberList.removeFooterView(activity.loadMoreView);
        }

        activity.updateListVisibility();

        if (activity.memberAdapter != null) {
            activity.memberAdapter.clear();
            activity.memberAdapter.notifyDataSetChanged();
        }

        // Only one debounce thread exists at a time; later keystrokes reuse the pending one, which
        // searches with the field's text as it is when the delay ends.
        if (activity.searchThread == null) {
            activity.searchThread = new Thread(new SearchDelayRunnable(this));
            activity.searchThread.start();
        }
    }
}
