/*
 * Rebuilds ViewPager.SavedState from a Parcel with the supplied class loader and allocates arrays
 * of it, through the support library's parcelable creator callbacks.
 */
package com.renlalix.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class ViewPagerStateCreator implements ParcelableCompatCreatorCallbacks<ViewPager.SavedState> {


	@Override
	public ViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new ViewPager.SavedState(in, loader);
	}

	@Override
	public ViewPager.SavedState[] newArray(int size) {
		return new ViewPager.SavedState[size];
	}
}
