/*
 * Click handler for the conversation list header's hide link; it calls the adapter's collapse,
 * which shrinks the list back to the default history size and redraws it.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;

class CollapseListener implements View.OnClickListener  {
    final ConversationAdapter adapter;

    CollapseListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.collapse();
    }
}
