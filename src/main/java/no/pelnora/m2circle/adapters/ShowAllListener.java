/*
 * Click handler for the header's show-all link; it calls the adapter's expand, which lifts the
 * visible limit and redraws the list.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

class ShowAllListener implements View.OnClickListener  {
    final ConversationAdapter adapter;

    ShowAllListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.expand();
    }
}
