/*
 * Starts a fresh user search from the owner's search field. Blank text, or a search that is
 * already running, only shows a toast. Otherwise paging restarts at page one, the load-more footer
 * is put back if it was removed, the placeholder and more-results flags are reset, and searchUsers
 * is called.
 */
package no.pelnora.m2circle.ui.circle.twitter;

import android.view.View;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {
    final TwitterMainActivity owner;

    SearchClickListener(TwitterMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.searchField.getText().toString().trim().length() != 0) {
            if (!owner.searchInProgress) {
                owner.pageNumber = 1;
                // Checking the footer count first keeps the load-more footer from being added
                // twice.
                if (owner.memberList.getFooterViewsCount() == 0) {
                    owner.memberList.addFooterView(owner.loadMoreView);
                }
                owner.placeholderShown = false;
                owner.hasMoreResults = true;
                owner.searchUsers(true);
            } else {
                Toast.makeText(owner, "Please wait until searching finish", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(owner, "Add some search text", Toast.LENGTH_SHORT).show();
        }
    }
}
