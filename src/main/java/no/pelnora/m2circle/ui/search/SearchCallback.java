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
        // A null result list is ignored, and loading stays set until onComplete or onError.
        if (members != null) {
            controller.activity.runOnUiThread(new ResultsAppender(this, members));
        }
    }

    /**
     * This runs on the calling thread, not posted to the UI thread, yet it still touches the
     * adapter and the views.
     */
    public void onError(int numErrors, String remark)
    {
        if (controller.listener != null)
            controller.listener.onError(numErrors, remark);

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

    public void onComplete()
    {
        if (controller.listener != null)
            controller.listener.onComplete();

        // The loading flag is cleared after the listener is notified.
        controller.setLoading(false);
    }

    public void onNoResults()
    { }
}
