/*
 * Drives a paged remote contact search into a ListView. setUp prepares the adapter, the loading
 * footer and the scroll and item listeners, and search starts a new query at offset zero. Remote
 * results come back through an internal SearchCallback, which updates the adapter on the UI thread
 * and passes events on to the listener given by the caller.
 */
package no.pelnora.m2circle.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.SearchListener;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.ContactListAdapter;

public class SearchResultsController {

    /**
     * offset is where the next page request starts, and each new query resets it to 0; pageSize
     * rows are asked for per request.
     */
    int offset = 0;
    String query = null;
    private boolean loading = false;
    int pageSize = 10;
    boolean hasMore = true;
    View footerView;
    ContactListAdapter adapter;
    TextView emptyView;

    SearchListener listener;
    SearchListener searchListener;

    NetspaceService circle;
    ListView listView;

    Activity activity;

    void setLoading(boolean isLoading)
    {
        this.loading = isLoading;
    }

    public SearchResultsController(Activity activity, NetspaceService circle, ListView listView, SearchListener listener)
    {
        searchListener = new SearchCallback(this);

        this.activity = activity;
        this.circle = circle;
        this.listView = listView;

        this.listener = listener;

        setUp();
    }



    public void setUp()
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.loadmore, null, false);

        adapter = new ContactListAdapter(activity, circle, new ArrayList<>());

        // The footer is added before setAdapter and removed right after, so the ListView wraps the
        // adapter in a form that lets search add the footer again later.
        listView.addFooterView(footerView, null, false);

        emptyView = (TextView) activity.findViewById(android.R.id.empty);

        listView.setAdapter(adapter);

        listView.removeFooterView(footerView);

        listView.setOnScrollListener(new ScrollLoadListener(this));

        listView.setOnItemClickListener(new ResultItemClickListener(this));

        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    public void search(final String query)
    {
        // Calls made while a page is loading, or with the same text as the last query, are
        // dropped, so searching "ann" twice does nothing the second time.
        if (!this.isLoading()) {
            if (this.query == null || !this.query.equals(query)) {
                this.query = query;
                offset = 0;
                hasMore = false;
                setLoading(true);
                listView.setEmptyView(null);
                adapter.clear();

                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView, null, false);
                }

                adapter.notifyDataSetChanged();
                listView.invalidate();
                circle.getContactManager().searchRemoteAsync(this.query, offset, pageSize, searchListener);
            }
        }
    }


    public boolean isLoading()
    {
        return this.loading;
    }

}
