/*
 * Supplies the pager's pages: one QuestionFragment per card, followed by a single ExamEndFragment.
 * It tracks live fragments by position through weak references so the activity can reach the
 * summary page. It reports every page as changed, so a data change rebuilds all pages.
 */
package com.dranenix.pocketcards.exam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranenix.pocketcards.cards.CardItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExamPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Cards are held through weak references and only their count is used here; question pages
     * fetch their card by position themselves.
     */
    private final List items = new ArrayList();
    private final SparseArray fragmentRefs = new SparseArray();
    /**
     * One extra page for the summary after the cards.
     */
    private static int extraPages = 1; //ExamSummary
    private final boolean frontView;

    public ExamPagerAdapter(FragmentManager fm, List items, boolean frontView) {
        super(fm);
        for (Object o : items) addItem((CardItem) o);
        this.frontView = frontView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged, for example from clearItems, discard
        // and recreate every page.
        return POSITION_NONE; //Страницы всегда пересоздаются.
    }

    @Override
    public Fragment getItem(int position) {
        // With 5 cards, getCount is 6 and position 5 is the summary page.
        if (position == this.getItemCount()) {
            return ExamEndFragment.newInstance();
        } else {
            return QuestionFragment.newInstance(position, this.frontView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                      int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Added on instantiate and removed on destroy, so getFragment returns null for pages the
        // pager does not currently hold.
        this.fragmentRefs.put(position, new WeakReference(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container,
                         int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    public void addItem(CardItem item) {
        this.items.add(new WeakReference(item));
    }

    @Override
    public int getCount() {
        return this.items.size() + extraPages;
    }

    public Fragment getFragment(int key) {

        WeakReference ref = (WeakReference) fragmentRefs.get(key);
        // Also returns null once the referenced fragment has been garbage-collected.
        return ref == null ? null : (Fragment) ref.get();
    }

    /**
     * Drops all cards, leaving only the summary page at index 0.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }
}
