/*
 * Switches the pager to this tab's page; the pager then calls the popup's onPageSelected, which
 * moves the tab highlight.
 */
package no.pelnora.m2circle.ui.emoji;

import android.support.v4.view.ViewPager;
import android.view.View;

class TabClickListener implements View.OnClickListener {
    final EmojiconPopup popup;
    private final ViewPager pager;
    private final int tabIndex;

    TabClickListener(EmojiconPopup popup, ViewPager pager, int tabIndex) {
        this.popup = popup;
        this.pager = pager;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View view) {
        pager.setCurrentItem(tabIndex);
    }
}
