/*
 * One page of the emoji picker: it inflates the grid layout and attaches an EmojiAdapter over the
 * given emojis, and getView returns the inflated root for the pager to add.
 */
package no.pelnora.m2circle.ui.emoji;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import no.pelnora.m2circle.R;

public class EmojiGridPage {
    private View gridView;
    private Emojicon[] emojis;

    public EmojiGridPage(FragmentActivity activity, Emojicon[] emojis, OnEmojiconClickedListener clickedListener) {
        this.setEmojis(emojis);

        LayoutInflater inflater = activity.getLayoutInflater();
        gridView = inflater.inflate(R.layout.emojicon_grid, null);
        GridView gridview = (GridView) gridView.findViewById(R.id.Emoji_GridView);
        // The adapter gets the application context and the array held at this point; a later
        // setEmojis only replaces the field and leaves this adapter unchanged.
        gridview.setAdapter(new EmojiAdapter(activity.getApplicationContext(), this.emojis, clickedListener));
    }

    public static EmojiGridPage create(FragmentActivity activity, Emojicon[] emojis, OnEmojiconClickedListener clickedListener) {
        return new EmojiGridPage(activity, emojis, clickedListener);
    }

    public View getView() {
        return gridView;
    }

    public void setEmojis(Emojicon[] emojis) {
        this.emojis = emojis;
    }
}
