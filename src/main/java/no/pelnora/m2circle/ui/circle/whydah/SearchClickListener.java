/*
 * Search button handler. Unless a search is already running, it shows the load-more footer as a
 * progress row, marks the search as requested and starts the background search task. While a
 * search runs, it only shows a toast.
 */
package no.pelnora.m2circle.ui.circle.whydah;

import android.view.View;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {
    final WhydahMemberSelectActivity activity;
    SearchClickListener(WhydahMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.searching) {
            if (activity.memberList.getFooterViewsCount() == 0) {
                activity.memberList.addFooterView(activity.loadMoreView);
            }
            activity.searchRequested = true;
            activity.searchMembers(true);
        } else {
            Toast.makeText(activity,"Please wait until searching finish",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
