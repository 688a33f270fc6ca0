/*
 * Pager adapter over prebuilt EmojiGridPage objects: each page's view is added when the pager
 * instantiates it and removed when destroyed, and that same view serves as the page key.
 */
package no.pelnora.m2circle.ui.emoji;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    List pages = null;
    FragmentActivity activity;

    public EmojiPagerAdapter(FragmentActivity activity, List pages) {
        this.pages = pages;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        // Each page keeps one view, so the same view is added again whenever the pager brings the
        // page back.
        EmojiGridPage gridPage = (EmojiGridPage) pages.get(position);
        ((ViewPager) collection).addView(gridPage.getView());

        return gridPage.getView();
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
