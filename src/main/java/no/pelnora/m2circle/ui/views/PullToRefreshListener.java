package no.pelnora.m2circle.ui.views;

/**
 * Told when the user pulls a PullToRefreshListView down past its header and lets go.
 */
public interface PullToRefreshListener {
	public void onRefresh();
}
