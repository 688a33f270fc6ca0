/*
 * Holds the views of one contact row, found once in the row passed in. The add button and added
 * label are hidden when the holder is built, so rows bound through it never show them.
 */
package no.pelnora.m2circle.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class ContactViewHolder {
    final ContactListAdapter adapter;
    TextView name = null;
    EmojiconTextView status = null;
    ImageView photo = null;
    Button addButton = null;
    TextView addedLabel = null;

    ContactViewHolder(ContactListAdapter adapter, View view) {
        this.adapter = adapter;
        name = (TextView) view.findViewById(R.id.member_text);
        status = (EmojiconTextView) view.findViewById(R.id.member_status);
        photo = (ImageView) view.findViewById(R.id.ic_photo);
        addButton = (Button) view.findViewById(R.id.btnAdd);
        addedLabel = (TextView) view.findViewById(R.id.txtAdded);
        addButton.setVisibility(View.GONE);
        addedLabel.setVisibility(View.GONE);
    }
}
