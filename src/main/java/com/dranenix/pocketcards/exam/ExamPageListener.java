/*
 * Enforces forward-only, one-page-at-a-time navigation through the exam and counts settled scrolls
 * for ads. It shares the activity's pager and currentItem. Each time a scroll settles on a new
 * page, it relocks swiping so the user must answer before moving on.
 */
package com.dranenix.pocketcards.exam;

import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

class ExamPageListener implements OnPageChangeListener {
    final ExamActivity activity;
    private int swipeCount;
    private int lastPosition;

    ExamPageListener(ExamActivity activity) {
        this.activity = activity;
        // Starts from the activity's restored position so that the first settle is compared
        // against the right page.
        this.lastPosition = this.activity.currentItem;
        this.swipeCount = 0;
    }

    /**
     * Every seventh count shows a fullscreen ad and resets the counter: counts 1 to 6 do nothing,
     * and count 7 shows an ad and returns to 0.
     */
    private void countPageAndShowAd() {
        this.swipeCount++;
        if (this.swipeCount % 7 == 0) this.activity.showFullscreenAd();
        if (this.swipeCount % 7 == 0) this.swipeCount = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int position = activity.pager.getCurrentItem();
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: //Прокрутка завершена.
                // Landing on a new page relocks rightward swiping until that question is answered.
                // Settling back on the same page leaves it unlocked, so an answered page stays
                // swipeable; left is always locked.
                if (position != this.lastPosition) {
                    activity.pager.setSwipeableRight(false);
                    activity.pager.setSwipeableLeft(false);
                } else {
                    activity.pager.setSwipeableLeft(false);
                }
                this.lastPosition = position;

                // Counted on every idle state, including settles that did not change the page.
                if (activity.moduleType == LicenseType.ADS) {
                    this.countPageAndShowAd();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position,
                  float offset, int offsetPixels) {
        // Leftward swiping is cleared again on every scroll frame.
        activity.pager.setSwipeableLeft(false);
        // A scroll that reaches two or more pages past the last settled one is pulled back to the
        // next page; with lastPosition 3 and position 5, the pager goes to 4 and lastPosition
        // becomes 6.
        if (position >= this.lastPosition + 2) {
            activity.pager.setCurrentItem(this.lastPosition + 1);
            this.lastPosition = position + 1;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the activity's restore position in step with the visible page.
        activity.currentItem = position;
    }
}
