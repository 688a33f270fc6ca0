package no.pelnora.m2circle.ui.views;

import java.text.DateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import no.pelnora.m2circle.R;

/**
 * ListView with a ptr_header row on top: pulling the list down from its first row past the pull
 * distance and letting go calls the refresh listener; onRefreshComplete resets the header.
 */
public class PullToRefreshListView extends ListView {
	static final int PULL_DISTANCE = 100;
	private View header;
	private TextView text;
	private TextView lastUpdated;
	private PullToRefreshListener listener;
	private float startY = -1;
	private boolean release = false;
	private boolean refreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		lastUpdated = (TextView) header.findViewById(R.id.ptr_id_last_updated);
		addHeaderView(header, null, false);
		showState(R.string.ptr_pull_to_refresh);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Item positions given to the listener count adapter rows only, without the header.
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void onRefreshComplete() {
		refreshing = false;
		release = false;
		showState(R.string.ptr_pull_to_refresh);
		lastUpdated.setText(getContext().getString(R.string.ptr_last_updated, DateFormat.getTimeInstance().format(new Date())));
		lastUpdated.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && release != (ev.getY() - startY > PULL_DISTANCE)) {
				release = !release;
				showState(release ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (release && !refreshing) {
				refreshing = true;
				showState(R.string.ptr_refreshing);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showState(int textId) {
		text.setText(textId);
		header.findViewById(R.id.ptr_id_spinner).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.ptr_id_image).setVisibility(refreshing ? View.GONE : View.VISIBLE);
	}
}
