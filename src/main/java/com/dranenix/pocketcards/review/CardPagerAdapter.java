/*
 * Feeds review pages to a pager: one ReviewCardFragment per card, plus an optional closing
 * ReviewEndFragment placed right after the last card. The page count is the card count (cards plus
 * closing page) times pageMultiplier, which setShuffled raises to 3 so the pager holds three
 * cycles of the same pages. instantiateItem and destroyItem keep a sparse map from pager position
 * to a weak reference of the live fragment there, which setFrontView, getFragment and the page
 * listeners use to reach pages on screen. Because getItemPosition answers POSITION_NONE for every
 * page, each notifyDataSetChanged rebuilds all pages.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranenix.pocketcards.cards.CardItem;
import com.renlalix.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each entry is a WeakReference wrapped by addCard; this class only reads the list's size, to
     * count pages and place the closing page.
     */
    private final List cards = new ArrayList();
    private final Context context;
    /**
     * Adds one closing page after the cards; getCardCount and getExtraPageIndex both read it.
     */
    private boolean hasExtraPage = true;
    private boolean frontView = true;
    private boolean moduleStart = false;
    private boolean moduleEnd = false;
    private boolean shuffled = false;
    private String categoryId;
    private String moduleId;
    /**
     * 1 normally and 3 while shuffled; getCount multiplies the per-cycle page count by it.
     */
    private int pageMultiplier = 1;
    static private int defaultCount = 1;

    /**
     * Pager position to WeakReference of the fragment built there; filled in instantiateItem,
     * emptied by destroyItem, reset and clearCards.
     */
    private final SparseArray fragments = new SparseArray();

    /**
     * Passed as the second argument to every new ReviewCardFragment; removeCard lowers it by one.
     */
    private int position;

    /**
     * Folds the pager index into one cycle: with 5 cards plus a closing page (6 per cycle) and the
     * pager on 14, it returns 2. It returns -1 when there are no pages at all, which also keeps
     * the modulo from dividing by zero.
     */
    public int currentPosition(ViewPager pager) {
        return getCardCount() == 0 ? -1 : pager.getCurrentItem() % getCardCount();
    }

    // Reload all items in the pager to refresh their data;
    @Override
    public int getItemPosition(Object object) {
        // removeCard, clearCards and the side and mode listeners depend on this to see their
        // changes after notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Each element of cardItems must be a CardItem or the cast throws; cards are stored through
     * addCard in list order.
     */
    public CardPagerAdapter(FragmentManager fm, Context context, String categoryId, String moduleId, List cardItems, boolean hasExtraPage, boolean frontView) {
        super(fm);
        this.hasExtraPage = hasExtraPage;
        this.context = context;
        this.frontView = frontView;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        for (Object card : cardItems) {
            addCard((CardItem) card);
        }
    }

    /**
     * Starts with no cards; until addCard or addCards runs, the only page is the closing page, if
     * any.
     */
    public CardPagerAdapter(FragmentManager fm, Context context, String categoryId, String moduleId, boolean hasExtraPage, boolean frontView) {
        super(fm);
        this.hasExtraPage = hasExtraPage;
        this.context = context;
        this.frontView = frontView;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
    }

    @Override
    public Fragment getItem(int position) {
        // While shuffled the pager holds three cycles, so the index is folded into one cycle of
        // getCardCount() pages. With 5 cards and no closing page, page 12 becomes card 2.
        if(shuffled) position = position % getCardCount();
        // With 5 cards the closing page is index 5; while shuffled, pages 11 and 17 fold onto it
        // as well.
        if (hasExtraPage && position == getExtraPageIndex())
            return ReviewEndFragment.newInstance(categoryId, moduleId, moduleStart, moduleEnd);
        // A card page gets its index within the cycle (the raw index when not shuffled), the
        // adapter's stored position and the current side.
        return ReviewCardFragment.newInstance(position, this.position, frontView);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a saved fragment or calls getItem; the side is pushed every time
        // so a reused page matches frontView.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof ReviewCardFragment) {
            ReviewCardFragment cardFragment = (ReviewCardFragment) fragment;
            cardFragment.setSide(frontView);
        }
        // A weak reference lets the fragment be collected after it leaves the pager; getFragment
        // then returns null for this position.
        fragments.put(position, new WeakReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    public void addCard(CardItem card) {
        cards.add(new WeakReference<CardItem>(card));
    }

    public void addCards(Collection items) {
        for (Object card : items) {
            addCard((CardItem) card);
        }
    }

    /**
     * Runs only on a real change. Every tracked position other than the closing page index is cast
     * to ReviewCardFragment, and its reference is read without a null check.
     */
    public void setFrontView(boolean frontView) {
        if (frontView != this.frontView) {
            this.frontView = frontView;
            for (int i = 0; i < fragments.size(); i++) {
                int key = fragments.keyAt(i);
                if (key != getExtraPageIndex()) {
                    WeakReference<Fragment> ref = (WeakReference<Fragment>) fragments.get(key);
                    ReviewCardFragment fragment = (ReviewCardFragment) ref.get();
                    fragment.setSide(frontView);
                }
            }
        }
    }

    /**
     * 5 cards with a closing page give 6; no cards and no closing page give 0.
     */
    public int getCardCount() {
        return cards.size() + ((hasExtraPage) ? 1 : 0);
    }

    /**
     * -1 when there is no closing page, so it never equals a real pager index.
     */
    public int getExtraPageIndex() {
        return hasExtraPage ? cards.size() : -1;
    }

    @Override
    public int getCount() {
        // With 6 pages per cycle this is 6, or 18 while shuffled.
        return getCardCount() * pageMultiplier;
    }

    public void setModuleStart(boolean moduleStart) {
        this.moduleStart = moduleStart;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setModuleEnd(boolean moduleEnd) {
        this.moduleEnd = moduleEnd;
    }

    /**
     * The index is within cards, not the pager; an out-of-range index makes List.remove throw
     * IndexOutOfBoundsException before anything else changes.
     */
    public void removeCard(int position) {
        cards.remove(position);
        this.position--;
        notifyDataSetChanged();
    }

    /**
     * Only the multiplier changes here; the pager sees the new count after the next
     * notifyDataSetChanged.
     */
    public void setShuffled(boolean state) {
        if(shuffled != state) {
            pageMultiplier = (state) ? 3 : 1;
            shuffled = state;
        }
    }

    public boolean getFrontView() {
        return frontView;
    }

    /**
     * Keyed by raw pager position; null when that position was never built, has been destroyed, or
     * its fragment was collected.
     */
    public Fragment getFragment(int index) {
        WeakReference ref = (WeakReference) fragments.get(index);
        return (ref == null ? null : (Fragment) ref.get());
    }
    public void reset() {
        // Forgets the live pages, so that setAdapter builds every page again with the current side.
        fragments.clear();
    }

    /**
     * Leaves only the closing page, if hasExtraPage is set, once the pages rebuild.
     */
    public void clearCards() {
        cards.clear();
        fragments.clear();
        notifyDataSetChanged();
    }

}
