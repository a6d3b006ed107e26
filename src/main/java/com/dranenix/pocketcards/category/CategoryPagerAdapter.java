/*
 * Supplies a ViewPager with one ModuleGridFragment per page and repeats the category list three
 * times, so each category appears at three positions. Categories are held through weak references.
 * getItem reads them back through those references to build each fragment. instantiateItem records
 * each live fragment in a SparseArray keyed by pager position, and destroyItem removes it. This
 * lets callers reach fragments by position or by category id. Because getItemPosition always
 * returns POSITION_NONE, refresh causes every page to be destroyed and rebuilt from getItem.
 */
package com.dranenix.pocketcards.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranenix.pocketcards.data.ModuleCategory;
import com.renlalix.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Order matches the list given to the constructor; getItem indexes it by position modulo its
     * size.
     */
    private final List categoryRefs = new ArrayList();
    /**
     * Keys are raw pager positions (0 to 3n-1) and values are weak references to fragments; only
     * pages currently instantiated are present.
     */
    private final SparseArray fragments;

    public CategoryPagerAdapter(FragmentManager fm, List categories) {
        super(fm);
        fragments = new SparseArray();
        Iterator iterator = categories.iterator();

        while(iterator.hasNext()) {
            ModuleCategory cat = (ModuleCategory)iterator.next();
            categoryRefs.add(new WeakReference(cat));
        }

        notifyDataSetChanged();
    }

    public int getRealPosition(ViewPager pager) {
        // Maps the pager's current item back to a category index, for example 4 categories and
        // item 9 give 9 % 4 = 1; with no categories it returns -1 instead of dividing by zero.
        return categoryRefs.size() == 0?-1:pager.getCurrentItem() % categoryRefs.size();
    }

    // Always report the page as changed so it gets recreated on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // With 3 categories the count is 9, so position 7 gives 7 % 3 = 1; positions 1, 4 and 7
        // each get their own fragment for the same category.
        int realPosition = position % categoryRefs.size();
        ModuleCategory category = (ModuleCategory)((WeakReference)this.categoryRefs.get(realPosition)).get();
        return ModuleGridFragment.newInstance(realPosition, category.getName(), category.getCategoryId(), category.getModules());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ModuleGridFragment fragment = (ModuleGridFragment)super.instantiateItem(container, position);
        // Stored under the raw position, not the category index, so getFragment and destroyItem
        // use the same key.
        this.fragments.put(position, new WeakReference(fragment));
        return fragment;
    }

    public List getFragmentsByCategoryId(String categoryId) {
        ArrayList list = new ArrayList();

        for(int pos = 0; pos < this.fragments.size(); ++pos) {
            WeakReference ref = (WeakReference)this.fragments.get(this.fragments.keyAt(pos));
            // Skips cleared references; one category can match up to three fragments, one per
            // repetition.
            if(ref != null && ref.get() != null && ((ModuleGridFragment)ref.get()).getCategoryId().equals(categoryId)) {
                list.add((ModuleGridFragment)ref.get());
            }
        }

        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps getFragments and getFragmentsByCategoryId from returning pages
        // the pager has destroyed.
        this.fragments.remove(position);
    }

    // Categories are repeated three times so the pager can cycle through them
    @Override
    public int getCount() {
        return this.categoryRefs.size() * 3;
    }

    public ModuleGridFragment getFragment(int position) {
        // The position must currently be instantiated; otherwise the SparseArray lookup yields
        // null and the dereference throws NullPointerException.
        return (ModuleGridFragment)((WeakReference)this.fragments.get(position)).get();
    }

    public List getFragments() {
        ArrayList list = new ArrayList();

        for(int i = 0; i < this.fragments.size(); ++i) {
            WeakReference ref = (WeakReference)this.fragments.get(this.fragments.keyAt(i));
            // Only a null reference is skipped, so the list can contain null where a fragment has
            // already been collected.
            if(ref != null) {
                list.add((ModuleGridFragment)ref.get());
            }
        }

        return list;
    }

    public void refresh() {
        // Since getItemPosition reports POSITION_NONE, this rebuilds every page, including the
        // current one.
        this.notifyDataSetChanged();
    }
}
