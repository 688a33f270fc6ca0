/*
 * Builds the emoji picker: a five-page pager with one page per category, a tab row whose highlight
 * follows the current page, and a backspace button that repeats while held. Emoji taps go to the
 * click listener and backspace taps to the backspace listener given to createView; the static
 * helpers let callers apply those events to an EditText.
 */
package no.pelnora.m2circle.ui.emoji;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import no.pelnora.m2circle.R;

/**
 * Utility class for working with the emojicon popup
 */
public class EmojiconPopup implements ViewPager.OnPageChangeListener {
    private View[] tabViews;
    /**
     * Index of the highlighted tab; -1 until createView selects the first page.
     */
    private int currentPage = -1;

    OnEmojiconBackspaceClickedListener backspaceListener;
    private OnEmojiconClickedListener clickListener;

    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(event);
    }

    public static void input(EditText editText, Emojicon emoji) {
        if (editText == null || emoji == null) {
            return;
        }

        // A negative start means no cursor, so the emoji is appended; otherwise the selection is
        // replaced using min and max, because a backward selection such as start 5, end 2 still
        // replaces characters 2 to 5.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        if (start < 0) {
            editText.append(emoji.getValue());
        } else {
            editText.getText().replace(
                    Math.min(start, end),
                    Math.max(start, end),
                    emoji.getValue(),
                    0,
                    emoji.getValue().length()
            );
        }
    }

    public View createView(FragmentActivity activity, ViewGroup mEmojiViewPager, OnEmojiconBackspaceClickedListener backspaceListener, OnEmojiconClickedListener clickListener) {
        this.backspaceListener = backspaceListener;
        this.clickListener = clickListener;

        View view = activity.getLayoutInflater().inflate(R.layout.emojicon_popup, null, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.emojis_pager);
        viewPager.setOnPageChangeListener(this);
        // Page order here must match the tabViews order below, since a tab index is passed
        // straight to the pager as the page number.
        viewPager.setAdapter(new EmojiPagerAdapter(activity, Arrays.asList(EmojiGridPage.create(activity, PeopleEmojis.DATA, this.clickListener), EmojiGridPage.create(activity, NatureEmojis.DATA, this.clickListener),
                EmojiGridPage.create(activity, ObjectEmojis.DATA, this.clickListener), EmojiGridPage.create(activity, CarEmojis.DATA, this.clickListener),
                EmojiGridPage.create(activity, PunctuationEmojis.DATA, this.clickListener))));

        tabViews = new View[5];
        tabViews[0] = view.findViewById(R.id.emojis_tab_0_people);
        tabViews[1] = view.findViewById(R.id.emojis_tab_1_nature);
        tabViews[2] = view.findViewById(R.id.emojis_tab_2_objects);
        tabViews[3] = view.findViewById(R.id.emojis_tab_3_cars);
        tabViews[4] = view.findViewById(R.id.emojis_tab_4_punctuation);

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(this, viewPager, i));
        }

        View backspace = view.findViewById(R.id.emojis_backspace);

        // Holding fires at once, again after 1000 ms, then every 50 ms: a 1.2 s hold fires at 0,
        // 1000, 1050, 1100, 1150 and 1200 ms, six times.
        backspace.setOnTouchListener(new RepeatTouchListener(1000, 50, new BackspaceClickListener(this)));

        // Highlights the first tab directly for the initial page.
        onPageSelected(0);

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Reselecting the current page is ignored, and positions outside 0 to 4 fall through the
        // switch with nothing changed.
        if (currentPage == position) {
            return;
        }

        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (currentPage >= 0 && currentPage < tabViews.length) {
                    tabViews[currentPage].setSelected(false);
                }

                tabViews[position].setSelected(true);
                currentPage = position;
                break;
        }
    }
}
