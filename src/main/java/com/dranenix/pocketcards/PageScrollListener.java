/*
 * Acts only when the scroll state changes; the other two callbacks are empty.
 */
package com.dranenix.pocketcards;

import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

/**
 * The pager holds the categories three times over. Once a scroll settles in the first or last
 * copy, the pager jumps to the same category in the middle copy, so paging never reaches an end.
 */
class PageScrollListener implements OnPageChangeListener {

    final MainActivity activity;

    PageScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = activity.categories.size();
        int current = activity.pager.getCurrentItem();

        // With 3 categories, page 1 becomes 4 and page 7 becomes 4.
        if (state == ViewPager.SCROLL_STATE_IDLE && count > 0 && (current < count || current >= 2 * count)) {
            // current % count gives the category index, and adding count lands on it in the middle
            // copy. The count > 0 test avoids a modulo by zero on an empty pager, and false jumps
            // without animation.
            activity.pager.setCurrentItem(count + current % count, false);
        }
    }
}
