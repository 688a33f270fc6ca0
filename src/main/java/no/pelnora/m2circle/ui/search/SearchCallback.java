package no.pelnora.m2circle.ui.search;

import java.util.List;

import no.pelnora.m2.core.directory.SearchCache;
import no.pelnora.m2.core.directory.SearchListener;

/**
 * Internal listener that updates the controller, then forwards each event to the activity's
 * listener.
 */
class SearchCallback implements SearchListener {
    final SearchResultsController controller;

    SearchCallback(SearchResultsController controller) {
        this.controller = controller;
    }

    public void onMembersFound(List members)
    {
        // A null result list is ignored, and loading stays set until the page is shown or onFailed.
        if (members != null) {
            controller.activity.runOnUiThread(new ResultsAppender(this, members));
        }
    }

    public void onFailed(int numErrors, String remark)
    {
        if (controller.listener != null)
            controller.listener.onFailed(numErrors, remark);

        // The adapter and the views are touched on the UI thread.
        controller.activity.runOnUiThread(new SearchFailedRunnable(this));
    }

    void showFailure()
    {
        controller.setLoading(false);

        // For an empty query, a failed search falls back to the local SearchCache, and offset
        // moves to its size.
        if (controller.query == null || controller.query.equals("")) {
            controller.adapter.clear();
            controller.adapter.addAll(new SearchCache().loadAll());
            controller.offset = controller.adapter.getCount();
        }

        // The empty view and onNoResults are triggered only when nothing is shown, fallback
        // included.
        if (controller.adapter.getCount() == 0)
        {
            if (controller.emptyView != null) {
                controller.listView.setEmptyView(controller.emptyView);
            }

            if (controller.listener != null)
                controller.listener.onNoResults();
        }

        controller.adapter.notifyDataSetChanged();
        controller.listView.invalidate();
    }

    public void onConnected()
    {
        if (controller.listener != null)
            controller.listener.onConnected();

        // Loading ends when ResultsAppender has shown the page, so a scroll in between asks for
        // no page twice.
    }

    public void onNoResults()
    { }
}
