/*
 * Grid adapter over an emoji array: each cell is an EmojiconTextView showing the emoji's string,
 * and tapping it reports that emoji to the stored listener.
 */
package no.pelnora.m2circle.ui.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.pelnora.m2circle.R;

class EmojiAdapter extends ArrayAdapter {
    OnEmojiconClickedListener listener;

    public EmojiAdapter(Context context, Emojicon[] data, OnEmojiconClickedListener listener) {
        super(context, R.layout.emojicon_item, data);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // New cells get a holder in their tag; recycled cells reuse it, so findViewById runs once
        // per cell.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);

            EmojiViewHolder holder = new EmojiViewHolder(this);
            holder.emojiconText = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);

            v.setTag(holder);
        }

        Emojicon emoji = (Emojicon) getItem(position);

        EmojiViewHolder holder = (EmojiViewHolder) v.getTag();

        holder.emojiconText.setText(emoji.getValue());
        // A fresh listener on every bind, so a recycled cell reports its current emoji rather than
        // the one it first showed.
        holder.emojiconText.setOnClickListener(new EmojiClickListener(this, emoji));

        return v;
    }
}
