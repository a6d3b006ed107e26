/*
 * Shows a sliding window of adapter pages as child views, each tracked in items by an ItemInfo
 * holding its position, width factor and offset in page widths, and pages by moving the view's own
 * scrollX over them. populate creates and destroys pages around currentItem through the adapter,
 * calculatePageOffsets places them end to end, and onLayout turns offsets into pixels. Drags run
 * through the touch handlers into performDrag; on release determineTargetPage picks a page that
 * the Scroller settles on, stepped by computeScroll. populatePending, firstLayout and each item's
 * scrolling flag decide when populate may change the pages.
 */
package com.renlalix.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages the views of a support PagerAdapter horizontally, by drag, fling or setCurrentItem. The
 * user's drags can be locked per direction with setSwipeableLeft and setSwipeableRight.
 */
public class ViewPager extends ViewGroup {
	private static final int DEFAULT_OFFSCREEN_PAGES = 1;
	private static final int MAX_SETTLE_DURATION = 600; // ms
	/**
	 * The dip values here are turned into pixels by initViewPager using the display density.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
	private static final int MIN_FLING_VELOCITY = 400; // dips
	private static final int CLOSE_ENOUGH = 2; // dips
	private static final int INVALID_POINTER = -1;

	private static final int DRAW_ORDER_DEFAULT = 0;
	private static final int DRAW_ORDER_FORWARD = 1;
	private static final int DRAW_ORDER_REVERSE = 2;

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	static final int[] LAYOUT_ATTRS = { android.R.attr.layout_gravity };

	private static final ItemPositionComparator COMPARATOR = new ItemPositionComparator();
	private static final ViewOrderComparator VIEW_ORDER = new ViewOrderComparator();

	/**
	 * populate and calculatePageOffsets walk this list assuming ascending position order;
	 * dataSetChanged sorts it again with COMPARATOR after positions change.
	 */
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	/**
	 * Scratch ItemInfo that infoForCurrentScrollPosition fills in for a gap between kept pages;
	 * the same object is reused, so what it returns is only valid until the next call.
	 */
	private final ItemInfo tempItem = new ItemInfo();

	PagerAdapter adapter;
	int currentItem;
	/**
	 * -1 means no saved position is waiting; otherwise setAdapter applies it with
	 * restoredAdapterState and restoredClassLoader, then clears all three.
	 */
	private int restoredCurItem = -1;
	private Parcelable restoredAdapterState;
	private ClassLoader restoredClassLoader;
	private Scroller scroller;
	private PagerDataSetObserver observer;

	/**
	 * Scroll bounds in page widths; while they hold minus or plus Float.MAX_VALUE that side is
	 * unbounded, until calculatePageOffsets finds the adapter's first or last page among the kept
	 * items.
	 */
	private float firstOffset = -Float.MAX_VALUE;
	private float lastOffset = Float.MAX_VALUE;
	/**
	 * Exact height spec built in onMeasure after decor views take their share; every page is
	 * measured with it.
	 */
	private int childHeightMeasureSpec;
	/**
	 * True only while onMeasure runs populate, so addView and removeView use the in-layout
	 * variants.
	 */
	private boolean inLayout;
	/**
	 * Set when a drag is released so populate leaves the pages alone while the pager settles;
	 * completeScroll, setCurrentItem, setAdapter and a new touch clear it.
	 */
	private boolean populatePending;
	private int offscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;

	private boolean isBeingDragged;
	private boolean isUnableToDrag;
	private int touchSlop;
	/**
	 * The initial values are where the gesture went down; the last values move with each handled
	 * event and are what drag deltas are taken from.
	 */
	private float initialMotionX, initialMotionY, lastMotionX, lastMotionY;
	/**
	 * Pointer whose movement drives the drag; INVALID_POINTER while no gesture is tracked.
	 */
	private int activePointerId = INVALID_POINTER;
	private VelocityTracker velocityTracker;
	private int minimumVelocity, maximumVelocity, flingDistance, closeEnough;

	private boolean swipeableLeft = true, swipeableRight = true;
	/**
	 * True until the next onLayout, which then jumps straight to currentItem; set again by
	 * setAdapter and on attach.
	 */
	private boolean firstLayout = true;
	/**
	 * Number of decor children counted by the last onLayout; onPageScrolled skips moving decor
	 * views when it is 0.
	 */
	private int decorChildCount;

	private OnPageChangeListener onPageChangeListener;
	private OnAdapterChangeListener adapterChangeListener;
	private PageTransformer pageTransformer;
	private int drawingOrder;
	/**
	 * Children sorted with VIEW_ORDER, rebuilt by sortChildDrawingOrder only while a page
	 * transformer chose a non-default drawing order.
	 */
	private ArrayList<View> drawingOrderedChildren;

	/**
	 * Posted by completeScroll when a settle ends and removed again on detach.
	 */
	private final Runnable endScrollRunnable = new ScrollStateResetRunnable(this);
	private int scrollState = SCROLL_STATE_IDLE;

	public ViewPager(Context context) {
		super(context);
		initViewPager();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewPager();
	}

	private void initViewPager() {
		// setWillNotDraw(false) makes the framework call this ViewGroup's draw; the pager is
		// focusable, but its descendants get focus first.
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		final Context context = getContext();
		scroller = new Scroller(context, new QuinticEaseOutInterpolator());
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		final float density = context.getResources().getDisplayMetrics().density;
		touchSlop = configuration.getScaledPagingTouchSlop();
		// Dip constants are scaled by density: with density 2, MIN_FLING_VELOCITY 400 becomes 800
		// px per second and MIN_DISTANCE_FOR_FLING 25 becomes 50 px.
		minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
		closeEnough = (int) (CLOSE_ENOUGH * density);
		ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
		// An AUTO setting is raised to YES so accessibility services see the pager; an explicit
		// setting is kept.
		if (ViewCompat.getImportantForAccessibility(this) == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The end-of-scroll runnable may still be queued from computeScroll; removing it stops it
		// running on a detached view.
		removeCallbacks(endScrollRunnable);
		super.onDetachedFromWindow();
	}

	void setScrollState(int newState) {
		// The listener hears only real changes, so repeated calls with the same state are silent.
		if (scrollState == newState) {
			return;
		}
		scrollState = newState;
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	/**
	 * Destroys the pages of the old adapter, if any, and shows the new one from its first page.
	 * null leaves the pager empty.
	 */
	public void setAdapter(PagerAdapter adapter) {
		// Old pages are destroyed inside one startUpdate and finishUpdate pair, then the scroll
		// returns to 0 so the new adapter starts at its first page.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			this.adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) {
				final ItemInfo ii = items.get(i);
				this.adapter.destroyItem(this, ii.position, ii.object);
			}
			this.adapter.finishUpdate(this);
			items.clear();
			removeNonDecorViews();
			currentItem = 0;
			scrollTo(0, 0);
		}

		final PagerAdapter oldAdapter = this.adapter;
		this.adapter = adapter;

		if (adapter != null) {
			if (observer == null) {
				// One observer is created lazily and reused for every later adapter.
				observer = new PagerDataSetObserver(this);
			}
			adapter.registerDataSetObserver(observer);
			populatePending = false;
			// firstLayout is forced on so the next onLayout jumps to the current item; if a layout
			// had already happened, pages are built now with populate instead of waiting for
			// requestLayout.
			final boolean wasFirstLayout = firstLayout;
			firstLayout = true;
			// A state restored before any adapter existed is applied here once, then dropped.
			if (restoredCurItem >= 0) {
				adapter.restoreState(restoredAdapterState, restoredClassLoader);
				setCurrentItemInternal(restoredCurItem, false, true, 0);
				restoredCurItem = -1;
				restoredAdapterState = null;
				restoredClassLoader = null;
			} else if (!wasFirstLayout) {
				populate();
			} else {
				requestLayout();
			}
		}

		// The listener hears only an actual change of adapter, old one first.
		if (adapterChangeListener != null && oldAdapter != adapter) {
			adapterChangeListener.onAdapterChanged(oldAdapter, adapter);
		}
	}

	private void removeNonDecorViews() {
		// i steps back after each removal because the following children shift down one index;
		// decor views stay.
		for (int i = 0; i < getChildCount(); i++) {
			if (!((PagerLayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
				removeViewAt(i);
				i--;
			}
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
		adapterChangeListener = listener;
	}

	/**
	 * Width available to pages, without horizontal padding; 0 before the first measure.
	 */
	private int getClientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Moves to the item, animated once the pager has been laid out.
	 */
	public void setCurrentItem(int item) {
		populatePending = false;
		// Before the first layout there is nothing to animate from, so the move is instant.
		setCurrentItemInternal(item, !firstLayout, false, 0);
	}

	/**
	 * Moves to the item, with or without animation. The swipe locks do not apply here.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		populatePending = false;
		setCurrentItemInternal(item, smoothScroll, false, 0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		// With no adapter or an empty one nothing happens and currentItem keeps its value.
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		// always forces the move even to the same item, which restore and dataSetChanged use to
		// rebuild pages; with no items kept it proceeds too.
		if (!always && currentItem == item && items.size() != 0) {
			return;
		}

		// Out-of-range items are clamped: with 5 pages, 7 becomes 4 and -2 becomes 0.
		if (item < 0) {
			item = 0;
		} else if (item >= adapter.getCount()) {
			item = adapter.getCount() - 1;
		}
		// For example from 0 with limit 1 to item 3, 3 > 1, so every kept item gets the flag,
		// which populate checks before destroying and completeScroll clears.
		if (item > (currentItem + offscreenPageLimit) || item < (currentItem - offscreenPageLimit)) {
			// Pages on the way are kept alive until the scroll ends.
			for (int i = 0; i < items.size(); i++) {
				items.get(i).scrolling = true;
			}
		}
		// Taken before currentItem changes, so onPageSelected fires only when the item really
		// differs.
		final boolean dispatchSelected = currentItem != item;

		if (firstLayout) {
			// Laid out at the item by onLayout.
			currentItem = item;
			if (dispatchSelected && onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(item);
			}
			requestLayout();
		} else {
			// populate moves currentItem and sets offsets first, so scrollToItem can read the
			// target's offset.
			populate(item);
			scrollToItem(item, smoothScroll, velocity, dispatchSelected);
		}
	}

	private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
		// destX is the target's offset clamped to firstOffset and lastOffset, in pixels:
		// clientWidth 1000 and offset 3 give 3000. A target with no ItemInfo scrolls to 0.
		final ItemInfo curInfo = infoForPosition(item);
		int destX = 0;
		if (curInfo != null) {
			destX = (int) (getClientWidth() * Math.max(firstOffset, Math.min(curInfo.offset, lastOffset)));
		}
		// With animation the listener is told after the scroll starts; without it, before the
		// jump, and completeScroll first ends any running settle.
		if (smoothScroll) {
			smoothScrollTo(destX, 0, velocity);
			if (dispatchSelected && onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(item);
			}
		} else {
			if (dispatchSelected && onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(item);
			}
			completeScroll(false);
			scrollTo(destX, 0);
			// Reports the new position to listeners, decor views and the transformer just as a
			// drag does.
			pageScrolled(destX);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	/**
	 * false stops the user dragging back to a lower page. setCurrentItem still moves there.
	 */
	public void setSwipeableLeft(boolean swipeable) {
		swipeableLeft = swipeable;
	}

	/**
	 * false stops the user dragging on to a higher page. setCurrentItem still moves there.
	 */
	public void setSwipeableRight(boolean swipeable) {
		swipeableRight = swipeable;
	}

	/**
	 * The transformer is called for each page as the pager scrolls. Pages are then drawn in order
	 * of position, the other way round with reverseDrawingOrder.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		final boolean hasTransformer = transformer != null;
		// Pages only need populating when a transformer is added or removed, since that switches
		// custom drawing order on or off.
		final boolean needsPopulate = hasTransformer != (pageTransformer != null);
		pageTransformer = transformer;
		setChildrenDrawingOrderEnabled(hasTransformer);
		if (hasTransformer) {
			drawingOrder = reverseDrawingOrder ? DRAW_ORDER_REVERSE : DRAW_ORDER_FORWARD;
		} else {
			drawingOrder = DRAW_ORDER_DEFAULT;
		}
		if (needsPopulate) {
			populate();
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Maps the i-th draw to a child index through drawingOrderedChildren, counting from its
		// end for DRAW_ORDER_REVERSE.
		final int index = drawingOrder == DRAW_ORDER_REVERSE ? childCount - 1 - i : i;
		return ((PagerLayoutParams) drawingOrderedChildren.get(index).getLayoutParams()).childIndex;
	}

	/**
	 * Pages kept alive on each side of the current one; at least 1.
	 */
	public void setOffscreenPageLimit(int limit) {
		// Values below 1 are raised to 1; an unchanged limit does not repopulate.
		if (limit < DEFAULT_OFFSCREEN_PAGES) {
			limit = DEFAULT_OFFSCREEN_PAGES;
		}
		if (limit != offscreenPageLimit) {
			offscreenPageLimit = limit;
			populate();
		}
	}

	private void smoothScrollTo(int x, int y, int velocity) {
		// Without children there is nothing to scroll.
		if (getChildCount() == 0) {
			return;
		}
		final int sx = getScrollX();
		final int sy = getScrollY();
		final int dx = x - sx;
		final int dy = y - sy;
		// Already at the target: the settle ends at once and the state returns to idle.
		if (dx == 0 && dy == 0) {
			completeScroll(false);
			populate();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}

		setScrollState(SCROLL_STATE_SETTLING);

		final int width = getClientWidth();
		final int halfWidth = width / 2;
		// distanceRatio is the share of a page width to travel, capped at 1; the sine term keeps
		// distance within about 23 percent of half a width either way. dx 500 on width 1000 gives
		// ratio 0.5, sine 0, distance 500.
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
		// Longer distances take a little longer, along a sine curve.
		final float distance = halfWidth + halfWidth
				* (float) Math.sin((distanceRatio - 0.5f) * 0.3f * Math.PI / 2.0f);

		int duration;
		velocity = Math.abs(velocity);
		// With a velocity, duration is four times the time to cover distance at that speed: 500 px
		// at 2000 px/s gives 4 * 250 = 1000 ms, capped to 600. Without one it grows with pages
		// crossed: dx 500 on a 1000 px page gives (0.5 + 1) * 100 = 150 ms.
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageWidth = width * adapter.getPageWidth(currentItem);
			duration = (int) ((Math.abs(dx) / pageWidth + 1) * 100);
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);

		// computeScroll then advances the scroll each frame until the Scroller finishes.
		scroller.startScroll(sx, sy, dx, dy, duration);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private ItemInfo addNewItem(int position, int index) {
		// The adapter builds the page object now; index -1 or past the end appends, and callers
		// pass the index that keeps the list in position order.
		final ItemInfo ii = new ItemInfo();
		ii.position = position;
		ii.object = adapter.instantiateItem(this, position);
		ii.widthFactor = adapter.getPageWidth(position);
		if (index < 0 || index >= items.size()) {
			items.add(ii);
		} else {
			items.add(index, ii);
		}
		return ii;
	}

	/**
	 * Called when the adapter reports a change: moves or destroys pages by getItemPosition and
	 * keeps the current page where it went.
	 */
	void dataSetChanged() {
		final int adapterCount = adapter.getCount();
		// New pages may be due when fewer than the full window of 2 * limit + 1 are kept and the
		// adapter has more: limit 1, one kept item and 4 pages give true.
		boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 && items.size() < adapterCount;
		int newCurrItem = currentItem;

		boolean isUpdating = false;
		for (int i = 0; i < items.size(); i++) {
			final ItemInfo ii = items.get(i);
			final int newPos = adapter.getItemPosition(ii.object);

			if (newPos == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			// The page is gone: it is destroyed, with startUpdate called once before the first
			// removal, and i steps back for the shifted list.
			if (newPos == PagerAdapter.POSITION_NONE) {
				items.remove(i);
				i--;
				if (!isUpdating) {
					adapter.startUpdate(this);
					isUpdating = true;
				}
				adapter.destroyItem(this, ii.position, ii.object);
				needPopulate = true;
				if (currentItem == ii.position) {
					// The current item keeps its index if still valid, else moves to the last
					// page: currentItem 4 with 4 pages left becomes 3.
					newCurrItem = Math.max(0, Math.min(currentItem, adapterCount - 1));
				}
				continue;
			}
			// A moved page carries the current item with it when it was the current one.
			if (ii.position != newPos) {
				if (ii.position == currentItem) {
					newCurrItem = newPos;
				}
				ii.position = newPos;
				needPopulate = true;
			}
		}
		if (isUpdating) {
			adapter.finishUpdate(this);
		}

		// Changed positions can break the order populate walks in, so items are sorted again.
		Collections.sort(items, COMPARATOR);

		if (needPopulate) {
			// Pages are measured again with their new width factors.
			for (int i = 0; i < getChildCount(); i++) {
				// Zero marks the params for populate, which then copies widthFactor and position
				// from the matching ItemInfo.
				final PagerLayoutParams lp = (PagerLayoutParams) getChildAt(i).getLayoutParams();
				if (!lp.isDecor) {
					lp.widthFactor = 0.f;
				}
			}
			// always is true so pages are rebuilt even when the current index is unchanged.
			setCurrentItemInternal(newCurrItem, false, true, 0);
			requestLayout();
		}
	}

	void populate() {
		populate(currentItem);
	}

	/**
	 * Makes newCurrentItem current and keeps its page and offscreenPageLimit pages on each side,
	 * creating the missing ones and destroying the others through the adapter.
	 */
	void populate(int newCurrentItem) {
		ItemInfo oldCurInfo = null;
		int focusDirection = View.FOCUS_FORWARD;
		// Focus will move toward the new item, right for a higher one; oldCurInfo keeps the old
		// current page so its offset anchors the new offsets.
		if (currentItem != newCurrentItem) {
			focusDirection = currentItem < newCurrentItem ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
			oldCurInfo = infoForPosition(currentItem);
			// currentItem changes here even when the early return below leaves the pages
			// untouched.
			currentItem = newCurrentItem;
		}

		// While a fling settles, or before the view is attached and its state restored, pages
		// stay as they are.
		if (adapter == null || populatePending || getWindowToken() == null) {
			// The drawing order is still refreshed to match the children.
			sortChildDrawingOrder();
			return;
		}

		adapter.startUpdate(this);

		// The kept window is currentItem plus and minus offscreenPageLimit, clipped to the
		// adapter: currentItem 0, limit 1 and 5 pages give 0 to 1.
		final int startPos = Math.max(0, currentItem - offscreenPageLimit);
		final int count = adapter.getCount();
		final int endPos = Math.min(count - 1, currentItem + offscreenPageLimit);

		int curIndex;
		ItemInfo curItem = null;
		// curIndex ends at the first item at or after currentItem, which is also where a missing
		// current item is inserted.
		for (curIndex = 0; curIndex < items.size(); curIndex++) {
			final ItemInfo ii = items.get(curIndex);
			if (ii.position >= currentItem) {
				if (ii.position == currentItem) {
					curItem = ii;
				}
				break;
			}
		}

		// An empty adapter gets no current page, and setPrimaryItem below receives null.
		if (curItem == null && count > 0) {
			curItem = addNewItem(currentItem, curIndex);
		}

		if (curItem != null) {
			final int clientWidth = getClientWidth();
			float extraWidthLeft = 0.f;
			int itemIndex = curIndex - 1;
			ItemInfo ii = itemIndex >= 0 ? items.get(itemIndex) : null;
			// Left pages are kept until they cover this many page widths and lie before startPos:
			// 2 minus the current width plus the left padding's share. Full pages without padding
			// need 1.0, so with currentItem 5 and limit 1, position 4 is kept or created and 3 and
			// below are destroyed.
			final float leftWidthNeeded = clientWidth <= 0 ? 0
					: 2.f - curItem.widthFactor + (float) getPaddingLeft() / (float) clientWidth;
			for (int pos = currentItem - 1; pos >= 0; pos--) {
				if (extraWidthLeft >= leftWidthNeeded && pos < startPos) {
					if (ii == null) {
						break;
					}
					// A page flagged scrolling is passed over and survives.
					if (pos == ii.position && !ii.scrolling) {
						items.remove(itemIndex);
						adapter.destroyItem(this, pos, ii.object);
						itemIndex--;
						// curIndex drops with each removal before it and rises with each
						// insertion, so it keeps pointing at curItem.
						curIndex--;
						ii = itemIndex >= 0 ? items.get(itemIndex) : null;
					}
				} else if (ii != null && pos == ii.position) {
					extraWidthLeft += ii.widthFactor;
					itemIndex--;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				} else {
					// Inserted just after itemIndex, ahead of pages already passed; ii then goes
					// back to the next lower kept item.
					ii = addNewItem(pos, itemIndex + 1);
					extraWidthLeft += ii.widthFactor;
					curIndex++;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				}
			}

			// The right side starts with the current page's own width; when that alone reaches 2
			// page widths, nothing to the right is created or destroyed.
			float extraWidthRight = curItem.widthFactor;
			itemIndex = curIndex + 1;
			if (extraWidthRight < 2.f) {
				ii = itemIndex < items.size() ? items.get(itemIndex) : null;
				// Needs 2 page widths plus the right padding's share: with full pages, currentItem
				// 5 and limit 1, position 6 is kept or created and 7 onward destroyed once past
				// endPos 6.
				final float rightWidthNeeded = clientWidth <= 0 ? 0
						: (float) getPaddingRight() / (float) clientWidth + 2.f;
				for (int pos = currentItem + 1; pos < count; pos++) {
					if (extraWidthRight >= rightWidthNeeded && pos > endPos) {
						if (ii == null) {
							break;
						}
						if (pos == ii.position && !ii.scrolling) {
							items.remove(itemIndex);
							adapter.destroyItem(this, pos, ii.object);
							// itemIndex stays put after a removal because the next item slides
							// into that slot.
							ii = itemIndex < items.size() ? items.get(itemIndex) : null;
						}
					} else if (ii != null && pos == ii.position) {
						extraWidthRight += ii.widthFactor;
						itemIndex++;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					} else {
						ii = addNewItem(pos, itemIndex);
						itemIndex++;
						extraWidthRight += ii.widthFactor;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					}
				}
			}

			// Offsets are set only once the window is final, so they cover every kept page.
			calculatePageOffsets(curItem, curIndex, oldCurInfo);
		}

		// The adapter learns the primary page inside the same update pair; curItem is null only
		// for an empty adapter.
		adapter.setPrimaryItem(this, currentItem, curItem != null ? curItem.object : null);
		adapter.finishUpdate(this);

		// New pages take their width and position; childIndex keeps the child order for drawing.
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			lp.childIndex = i;
			if (!lp.isDecor && lp.widthFactor == 0.f) {
				final ItemInfo ii = infoForChild(child);
				if (ii != null) {
					lp.widthFactor = ii.widthFactor;
					lp.position = ii.position;
				}
			}
		}
		sortChildDrawingOrder();

		if (hasFocus()) {
			// Focus moves along to the current page.
			final View currentFocused = findFocus();
			// Focus inside a page is traced up to its direct child; only when it is not on the
			// current page is focus requested there.
			ItemInfo ii = currentFocused != null ? infoForAnyChild(currentFocused) : null;
			if (ii == null || ii.position != currentItem) {
				for (int i = 0; i < getChildCount(); i++) {
					final View child = getChildAt(i);
					ii = infoForChild(child);
					if (ii != null && ii.position == currentItem && child.requestFocus(focusDirection)) {
						break;
					}
				}
			}
		}
	}

	private void sortChildDrawingOrder() {
		// The sorted copy is built only when a transformer chose an order; getChildDrawingOrder
		// reads it.
		if (drawingOrder != DRAW_ORDER_DEFAULT) {
			if (drawingOrderedChildren == null) {
				drawingOrderedChildren = new ArrayList<View>();
			} else {
				drawingOrderedChildren.clear();
			}
			for (int i = 0; i < getChildCount(); i++) {
				drawingOrderedChildren.add(getChildAt(i));
			}
			Collections.sort(drawingOrderedChildren, VIEW_ORDER);
		}
	}

	/**
	 * Sets each item's offset, in page widths, from the current item's, and the first and last
	 * offsets that bound scrolling.
	 */
	private void calculatePageOffsets(ItemInfo curItem, int curIndex, ItemInfo oldCurInfo) {
		final int count = adapter.getCount();
		// The old current item anchors the walk: from old position 2 at offset 2.0 with full pages
		// toward new position 4, position 3 gets 3.0 and 4 gets 4.0, so offsets continue from
		// where the old page sat and the present scroll stays valid.
		if (oldCurInfo != null) {
			// The new current item is placed from the old one's offset.
			final int oldCurPosition = oldCurInfo.position;
			if (oldCurPosition < curItem.position) {
				int itemIndex = 0;
				float offset = oldCurInfo.offset + oldCurInfo.widthFactor;
				for (int pos = oldCurPosition + 1; pos <= curItem.position && itemIndex < items.size(); pos++) {
					ItemInfo ii = items.get(itemIndex);
					// The inner loops skip items before pos and add the adapter's width for
					// positions with no kept item.
					while (pos > ii.position && itemIndex < items.size() - 1) {
						itemIndex++;
						ii = items.get(itemIndex);
					}
					while (pos < ii.position) {
						offset += adapter.getPageWidth(pos);
						pos++;
					}
					ii.offset = offset;
					offset += ii.widthFactor;
				}
			} else if (oldCurPosition > curItem.position) {
				int itemIndex = items.size() - 1;
				float offset = oldCurInfo.offset;
				for (int pos = oldCurPosition - 1; pos >= curItem.position && itemIndex >= 0; pos--) {
					ItemInfo ii = items.get(itemIndex);
					while (pos < ii.position && itemIndex > 0) {
						itemIndex--;
						ii = items.get(itemIndex);
					}
					while (pos > ii.position) {
						offset -= adapter.getPageWidth(pos);
						pos--;
					}
					offset -= ii.widthFactor;
					ii.offset = offset;
				}
			}
		}

		// From the current item, lower items are placed leftward and higher ones rightward, gaps
		// counted with adapter widths: kept positions 3, 4, 5 with full widths and current offset
		// 4 give 3 and 5.
		float offset = curItem.offset;
		int pos = curItem.position - 1;
		// firstOffset is the adapter's first page's offset when it is kept; lastOffset is where
		// the last page's right edge meets the viewport's right edge: a last page at 9 gives 9
		// with width 1 and 8.5 with width 0.5.
		firstOffset = curItem.position == 0 ? curItem.offset : -Float.MAX_VALUE;
		lastOffset = curItem.position == count - 1 ? curItem.offset + curItem.widthFactor - 1 : Float.MAX_VALUE;
		for (int i = curIndex - 1; i >= 0; i--, pos--) {
			final ItemInfo ii = items.get(i);
			while (pos > ii.position) {
				offset -= adapter.getPageWidth(pos--);
			}
			offset -= ii.widthFactor;
			ii.offset = offset;
			if (ii.position == 0) {
				firstOffset = offset;
			}
		}
		offset = curItem.offset + curItem.widthFactor;
		pos = curItem.position + 1;
		for (int i = curIndex + 1; i < items.size(); i++, pos++) {
			final ItemInfo ii = items.get(i);
			while (pos < ii.position) {
				offset += adapter.getPageWidth(pos++);
			}
			if (ii.position == count - 1) {
				lastOffset = offset + ii.widthFactor - 1;
			}
			ii.offset = offset;
			offset += ii.widthFactor;
		}
	}

	/**
	 * The pager's saved state: its current item and the adapter's own state.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR =
				ParcelableCompat.newCreator(new ViewPagerStateCreator());

		int position;
		Parcelable adapterState;
		ClassLoader loader;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, ClassLoader loader) {
			super(in);
			// A missing loader falls back to this class's own so the adapter state can still be
			// read.
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			// Fields are read in the order writeToParcel writes them: position, then adapter
			// state.
			position = in.readInt();
			adapterState = in.readParcelable(loader);
			this.loader = loader;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
			out.writeParcelable(adapterState, flags);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final SavedState ss = new SavedState(super.onSaveInstanceState());
		ss.position = currentItem;
		// Without an adapter only the position is saved and adapterState stays null.
		if (adapter != null) {
			ss.adapterState = adapter.saveState();
		}
		return ss;
	}

	/**
	 * Without an adapter yet, the state waits for setAdapter.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// With an adapter present the state applies at once, forced even when the position equals
		// currentItem.
		if (adapter != null) {
			adapter.restoreState(ss.adapterState, ss.loader);
			setCurrentItemInternal(ss.position, false, true, 0);
		} else {
			restoredCurItem = ss.position;
			restoredAdapterState = ss.adapterState;
			restoredClassLoader = ss.loader;
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Foreign params are replaced by fresh PagerLayoutParams, so their width and gravity are
		// not kept.
		if (!checkLayoutParams(params)) {
			params = generateLayoutParams(params);
		}
		final PagerLayoutParams lp = (PagerLayoutParams) params;
		// Children marked with PagerDecorMarker become decor even if their params did not say so.
		lp.isDecor |= child instanceof PagerDecorMarker;
		// During onMeasure's populate, views are added without asking for another layout, and
		// needsMeasure has onLayout measure them with their width factor.
		if (inLayout) {
			lp.needsMeasure = true;
			addViewInLayout(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public void removeView(View view) {
		if (inLayout) {
			removeViewInLayout(view);
		} else {
			super.removeView(view);
		}
	}

	/**
	 * Linear search asking the adapter whether the child belongs to each kept object; null if none
	 * does.
	 */
	private ItemInfo infoForChild(View child) {
		for (int i = 0; i < items.size(); i++) {
			final ItemInfo ii = items.get(i);
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForAnyChild(View child) {
		ViewParent parent;
		// Climbs from a nested view until the parent is this pager; null if the chain reaches a
		// non-View parent first.
		while ((parent = child.getParent()) != this) {
			if (!(parent instanceof View)) {
				return null;
			}
			child = (View) parent;
		}
		return infoForChild(child);
	}

	private ItemInfo infoForPosition(int position) {
		for (int i = 0; i < items.size(); i++) {
			final ItemInfo ii = items.get(i);
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching makes the next layout jump to currentItem again.
		firstLayout = true;
	}

	/**
	 * Left edge of a decor child by its horizontal gravity. pads holds the left and right
	 * padding; a LEFT or RIGHT child widens its side for the next one.
	 */
	private static int decorLeft(View child, int gravity, int width, int[] pads) {
		// With pads {0, 0} and width 1000: a LEFT child 100 wide goes at 0 and the next LEFT child
		// at 100; a RIGHT child 80 wide goes at 920; a centred child never overlaps the left
		// stack.
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				pads[0] += child.getMeasuredWidth();
				return pads[0] - child.getMeasuredWidth();
			case Gravity.CENTER_HORIZONTAL:
				return Math.max((width - child.getMeasuredWidth()) / 2, pads[0]);
			case Gravity.RIGHT:
				pads[1] += child.getMeasuredWidth();
				return width - pads[1];
			default:
				return pads[0];
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager takes whatever size the parent's specs give, regardless of its content.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		// Decor views take their room first, along the edge their gravity names.
		for (int i = 0; i < getChildCount(); ++i) {
			final View child = getChildAt(i);
			final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			if (child.getVisibility() == GONE || !lp.isDecor) {
				continue;
			}
			final int hgrav = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
			// A TOP or BOTTOM decor spans the width exactly and uses up height; a LEFT or RIGHT
			// one spans the height and uses up width. An explicit size or MATCH_PARENT makes that
			// side exact.
			final boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
			final boolean consumeHorizontal = hgrav == Gravity.LEFT || hgrav == Gravity.RIGHT;
			int widthMode = consumeVertical ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
			int heightMode = !consumeVertical && consumeHorizontal ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
			int widthSize = childWidthSize;
			int heightSize = childHeightSize;
			if (lp.width != LayoutParams.WRAP_CONTENT) {
				widthMode = MeasureSpec.EXACTLY;
				if (lp.width != LayoutParams.MATCH_PARENT) {
					widthSize = lp.width;
				}
			}
			if (lp.height != LayoutParams.WRAP_CONTENT) {
				heightMode = MeasureSpec.EXACTLY;
				if (lp.height != LayoutParams.MATCH_PARENT) {
					heightSize = lp.height;
				}
			}
			child.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
					MeasureSpec.makeMeasureSpec(heightSize, heightMode));
			// Example: 800 px tall with a 100 px TOP decor leaves 700 px, the height every page is
			// measured at.
			if (consumeVertical) {
				childHeightSize -= child.getMeasuredHeight();
			} else if (consumeHorizontal) {
				childWidthSize -= child.getMeasuredWidth();
			}
		}

		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

		// Pages are created now; views added here are measured below or in onLayout.
		inLayout = true;
		populate();
		inLayout = false;

		for (int i = 0; i < getChildCount(); ++i) {
			final View child = getChildAt(i);
			final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			if (child.getVisibility() != GONE && !lp.isDecor) {
				// Each page is exactly its width factor of the space left: 1000 px and widthFactor
				// 0.5 give 500 px.
				child.measure(MeasureSpec.makeMeasureSpec((int) (childWidthSize * lp.widthFactor), MeasureSpec.EXACTLY),
						childHeightMeasureSpec);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change moves the scroll position; height changes keep it.
		if (w != oldw) {
			recomputeScrollPosition(w, oldw);
		}
	}

	private void recomputeScrollPosition(int width, int oldWidth) {
		final int clientWidth = width - getPaddingLeft() - getPaddingRight();
		if (oldWidth > 0 && !items.isEmpty()) {
			final int oldClientWidth = oldWidth - getPaddingLeft() - getPaddingRight();
			// The scroll keeps its place in page widths: 2000 px on a 1000 px client area becomes
			// 3000 px on 1500 px.
			final int newOffsetPixels = (int) ((float) getScrollX() / oldClientWidth * clientWidth);
			scrollTo(newOffsetPixels, getScrollY());
			// A running settle restarts from the new position for the rest of its original
			// duration.
			if (!scroller.isFinished()) {
				final int newDuration = scroller.getDuration() - scroller.timePassed();
				final ItemInfo targetInfo = infoForPosition(currentItem);
				scroller.startScroll(newOffsetPixels, 0, (int) (targetInfo.offset * width), 0, newDuration);
			}
		} else {
			// On the first size or with no pages, the scroll jumps to the current item's offset
			// capped at lastOffset, ending any settle.
			final ItemInfo ii = infoForPosition(currentItem);
			final float scrollOffset = ii != null ? Math.min(ii.offset, lastOffset) : 0;
			final int scrollPos = (int) (scrollOffset * clientWidth);
			if (scrollPos != getScrollX()) {
				completeScroll(false);
				scrollTo(scrollPos, getScrollY());
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int width = r - l;
		final int height = b - t;
		final int[] pads = { getPaddingLeft(), getPaddingRight() };
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		final int scrollX = getScrollX();

		int decorCount = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			if (child.getVisibility() == GONE || !lp.isDecor) {
				continue;
			}
			// Decor views are placed relative to the scrolled content so they stay fixed on
			// screen.
			final int childLeft = decorLeft(child, lp.gravity, width, pads) + scrollX;
			int childTop;
			switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.TOP:
					childTop = paddingTop;
					// Stacked TOP decors push each other down; BOTTOM ones push upward.
					paddingTop += child.getMeasuredHeight();
					break;
				case Gravity.CENTER_VERTICAL:
					childTop = Math.max((height - child.getMeasuredHeight()) / 2, paddingTop);
					break;
				case Gravity.BOTTOM:
					childTop = height - paddingBottom - child.getMeasuredHeight();
					paddingBottom += child.getMeasuredHeight();
					break;
				default:
					childTop = paddingTop;
					break;
			}
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			decorCount++;
		}

		// Pages share the width left by LEFT and RIGHT decors; each starts at its offset in page
		// widths: 1000 px and offset 2 put it 2000 px past the left inset.
		final int childWidth = width - pads[0] - pads[1];
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			final ItemInfo ii;
			// Children that match no kept adapter object are not laid out.
			if (child.getVisibility() == GONE || lp.isDecor || (ii = infoForChild(child)) == null) {
				continue;
			}
			final int childLeft = pads[0] + (int) (childWidth * ii.offset);
			if (lp.needsMeasure) {
				// Added during onMeasure: measured now that its width factor is known.
				lp.needsMeasure = false;
				child.measure(MeasureSpec.makeMeasureSpec((int) (childWidth * lp.widthFactor), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY));
			}
			child.layout(childLeft, paddingTop, childLeft + child.getMeasuredWidth(),
					paddingTop + child.getMeasuredHeight());
		}
		decorChildCount = decorCount;

		// The first layout jumps to currentItem without animation or onPageSelected.
		if (firstLayout) {
			scrollToItem(currentItem, false, 0, false);
		}
		firstLayout = false;
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and asks for another frame; once finished,
		// completeScroll posts the end-of-scroll work.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();
			if (getScrollX() != x || getScrollY() != y) {
				scrollTo(x, y);
				// With no items kept, the animation is stopped and the pager is put back at x 0.
				if (!pageScrolled(x)) {
					scroller.abortAnimation();
					scrollTo(0, y);
				}
			}
			ViewCompat.postInvalidateOnAnimation(this);
			return;
		}
		completeScroll(true);
	}

	private boolean pageScrolled(int xpos) {
		if (items.size() == 0) {
			onPageScrolled(0, 0, 0);
			return false;
		}
		final ItemInfo ii = infoForCurrentScrollPosition();
		final int width = getClientWidth();
		// pageOffset is how far through the page the left edge is: width 1000, xpos 2500 and a
		// full page at offset 2 give 0.5 and 500 px.
		final float pageOffset = (((float) xpos / width) - ii.offset) / ii.widthFactor;
		onPageScrolled(ii.position, pageOffset, (int) (pageOffset * width));
		return true;
	}

	/**
	 * Keeps decor views in place, tells the listener and applies the page transformer.
	 */
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		final int scrollX = getScrollX();
		// Each decor's expected left is worked out again with fresh pads, and the view is shifted
		// by the difference.
		if (decorChildCount > 0) {
			final int[] pads = { getPaddingLeft(), getPaddingRight() };
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
				if (lp.isDecor) {
					final int childOffset = decorLeft(child, lp.gravity, getWidth(), pads) + scrollX - child.getLeft();
					if (childOffset != 0) {
						child.offsetLeftAndRight(childOffset);
					}
				}
			}
		}

		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
		}

		if (pageTransformer != null) {
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				if (!((PagerLayoutParams) child.getLayoutParams()).isDecor) {
					// The position passed is the page's left edge relative to the viewport, in
					// page widths: 0 fully shown, -1 one page left; left 2000 with scroll 2500 on
					// 1000 px gives -0.5.
					pageTransformer.transformPage(child, (float) (child.getLeft() - scrollX) / getClientWidth());
				}
			}
		}
	}

	private void completeScroll(boolean postEvents) {
		// A settle in progress finishes at once: abortAnimation moves the Scroller to its final
		// position, which the view then takes.
		boolean needPopulate = scrollState == SCROLL_STATE_SETTLING;
		if (needPopulate) {
			scroller.abortAnimation();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();
			if (getScrollX() != x || getScrollY() != y) {
				scrollTo(x, y);
			}
		}
		populatePending = false;
		// Clears every scrolling flag; any flag cleared, or an ended settle, triggers the end
		// runnable, posted on the next animation frame with postEvents, else run now.
		for (int i = 0; i < items.size(); i++) {
			final ItemInfo ii = items.get(i);
			if (ii.scrolling) {
				needPopulate = true;
				ii.scrolling = false;
			}
		}
		if (needPopulate) {
			if (postEvents) {
				ViewCompat.postOnAnimation(this, endScrollRunnable);
			} else {
				endScrollRunnable.run();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();

		// Up or cancel ends tracking, and those events are never taken from the children.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}

		// Once a gesture is decided for this pager, or given up, later events follow that decision
		// without being checked again.
		if (action != MotionEvent.ACTION_DOWN) {
			if (isBeingDragged) {
				return true;
			}
			if (isUnableToDrag) {
				return false;
			}
		}

		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (activePointerId == INVALID_POINTER) {
					break;
				}
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float dx = x - lastMotionX;
				final float xDiff = Math.abs(dx);
				final float y = ev.getY(pointerIndex);
				final float yDiff = Math.abs(y - initialMotionY);

				// dx is measured from the last move, yDiff from the start. A child that can scroll
				// by dx gets the gesture, and the pager stops trying for the rest of it.
				if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
					// A child scrolls this way itself.
					lastMotionX = x;
					lastMotionY = y;
					isUnableToDrag = true;
					return false;
				}
				// The pager takes the gesture when horizontal travel passes the slop and is over
				// twice the vertical; vertical travel past the slop gives it up. The drag starts
				// at the slop boundary: down at 100, slop 16, finger at 130 moving right gives
				// lastMotionX 116, so the page moves 14 px, not 30.
				if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
					startDrag(dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop, y);
				} else if (yDiff > touchSlop) {
					isUnableToDrag = true;
				}
				if (isBeingDragged) {
					performDrag(x);
				}
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				lastMotionX = initialMotionX = ev.getX();
				lastMotionY = initialMotionY = ev.getY();
				activePointerId = ev.getPointerId(0);
				isUnableToDrag = false;

				// Brings the Scroller up to date so the remaining distance is current.
				scroller.computeScrollOffset();
				if (scrollState == SCROLL_STATE_SETTLING
						&& Math.abs(scroller.getFinalX() - scroller.getCurrX()) > closeEnough) {
					// Catching a settling page drags it on from where it is.
					scroller.abortAnimation();
					populatePending = false;
					populate();
					startDrag(lastMotionX, lastMotionY);
				} else {
					// A settle within closeEnough of its end is just finished.
					completeScroll(false);
					isBeingDragged = false;
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}

		// Every intercepted event feeds the velocity tracker, so a fling that began here already
		// has history.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down at a screen edge is left to others.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// A touch reaching here also stops any settle and makes sure pages exist before
				// dragging.
				scroller.abortAnimation();
				populatePending = false;
				populate();
				lastMotionX = initialMotionX = ev.getX();
				lastMotionY = initialMotionY = ev.getY();
				activePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				if (!isBeingDragged) {
					final float xDiff = Math.abs(x - lastMotionX);
					final float y = ev.getY(pointerIndex);
					// Unlike interception, horizontal travel need only exceed vertical, both
					// measured from the last position.
					if (xDiff > touchSlop && xDiff > Math.abs(y - lastMotionY)) {
						startDrag(x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop, y);
					}
				}
				if (isBeingDragged) {
					performDrag(x);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (isBeingDragged) {
					// Velocity in pixels per second, capped at the system maximum; positive means
					// the finger moved right.
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					final int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
					// populatePending keeps pages in place until the settle completes; pageOffset
					// and totalDelta feed determineTargetPage.
					populatePending = true;
					final ItemInfo ii = infoForCurrentScrollPosition();
					final float pageOffset = (((float) getScrollX() / getClientWidth()) - ii.offset) / ii.widthFactor;
					final int totalDelta = (int) (ev.getX(ev.findPointerIndex(activePointerId)) - initialMotionX);
					final int nextPage = determineTargetPage(ii.position, pageOffset, initialVelocity, totalDelta);
					setCurrentItemInternal(nextPage, true, true, initialVelocity);
					endDrag();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					// A cancelled drag settles back to the current item.
					scrollToItem(currentItem, true, 0, false);
					endDrag();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A new finger takes over the drag from where it touches.
				final int index = ev.getActionIndex();
				lastMotionX = ev.getX(index);
				activePointerId = ev.getPointerId(index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				lastMotionX = ev.getX(ev.findPointerIndex(activePointerId));
				break;
		}
		return true;
	}

	private void startDrag(float motionX, float motionY) {
		isBeingDragged = true;
		final ViewParent parent = getParent();
		if (parent != null) {
			// The parent is asked not to intercept the rest of this gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		lastMotionX = motionX;
		lastMotionY = motionY;
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	/**
	 * Scrolls with the finger, within the first and last page, and not past the current page in
	 * a locked direction.
	 */
	private void performDrag(float x) {
		final float deltaX = lastMotionX - x;
		lastMotionX = x;

		float scrollX = getScrollX() + deltaX;
		final int width = getClientWidth();

		// Bounds come from firstOffset and lastOffset, narrowed to the first or last kept item
		// when those are not the adapter's ends, and to the current page's offset in a locked
		// direction.
		float leftBound = width * firstOffset;
		float rightBound = width * lastOffset;
		final ItemInfo firstItem = items.get(0);
		final ItemInfo lastItem = items.get(items.size() - 1);
		if (firstItem.position != 0) {
			leftBound = firstItem.offset * width;
		}
		if (lastItem.position != adapter.getCount() - 1) {
			rightBound = lastItem.offset * width;
		}
		final ItemInfo cur = infoForPosition(currentItem);
		if (cur != null) {
			if (!swipeableLeft) {
				leftBound = Math.max(leftBound, cur.offset * width);
			}
			if (!swipeableRight) {
				rightBound = Math.min(rightBound, cur.offset * width);
			}
		}

		if (scrollX < leftBound) {
			scrollX = leftBound;
		} else if (scrollX > rightBound) {
			scrollX = rightBound;
		}
		// The fraction of a pixel is kept for the next move.
		lastMotionX += scrollX - (int) scrollX;
		// With scrollX 123.7 the view goes to 123 and lastMotionX grows by 0.7, so the next delta
		// includes it.
		scrollTo((int) scrollX, getScrollY());
		pageScrolled((int) scrollX);
	}

	/**
	 * The item at the current scroll position. A gap between kept items reads as a page of the
	 * adapter's width.
	 */
	private ItemInfo infoForCurrentScrollPosition() {
		final int width = getClientWidth();
		// scrollOffset is in page widths; with kept positions 2 and 4 at offsets 2 and 4 and a
		// scroll of 3.5 widths, tempItem fills the gap as position 3 at offset 3 and is returned.
		// i steps back so the real item is checked next.
		final float scrollOffset = width > 0 ? (float) getScrollX() / width : 0;
		int lastPos = -1;
		float lastItemOffset = 0.f;
		float lastWidth = 0.f;
		boolean first = true;

		ItemInfo lastItem = null;
		for (int i = 0; i < items.size(); i++) {
			ItemInfo ii = items.get(i);
			if (!first && ii.position != lastPos + 1) {
				ii = tempItem;
				ii.offset = lastItemOffset + lastWidth;
				ii.position = lastPos + 1;
				ii.widthFactor = adapter.getPageWidth(ii.position);
				i--;
			}
			final float offset = ii.offset;
			// The first item is accepted even when the scroll lies before it, and the last when
			// the scroll lies past its end.
			if (first || scrollOffset >= offset) {
				if (scrollOffset < offset + ii.widthFactor || i == items.size() - 1) {
					return ii;
				}
			} else {
				return lastItem;
			}
			first = false;
			lastPos = ii.position;
			lastItemOffset = offset;
			lastWidth = ii.widthFactor;
			lastItem = ii;
		}
		return lastItem;
	}

	/**
	 * A fast and long enough fling goes one page its way; else the nearest page wins. A locked
	 * direction keeps the current page.
	 */
	private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
		int targetPage;
		// currentPage is the page at the viewport's left edge; a fling to the right keeps it, one
		// to the left goes to the next.
		if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
			targetPage = velocity > 0 ? currentPage : currentPage + 1;
		} else {
			// Otherwise rounding leans on the drag direction: on or past currentItem 0.4 is added,
			// so 2 with pageOffset 0.55 stays 2 and 0.65 gives 3; behind it 0.6 is added, so 1
			// with 0.45 gives 2.
			final float truncator = currentPage >= currentItem ? 0.4f : 0.6f;
			targetPage = (int) (currentPage + pageOffset + truncator);
		}

		if (items.size() > 0) {
			final ItemInfo firstItem = items.get(0);
			final ItemInfo lastItem = items.get(items.size() - 1);
			// The target never leaves the kept items.
			targetPage = Math.max(firstItem.position, Math.min(targetPage, lastItem.position));
		}
		if (!swipeableLeft) {
			targetPage = Math.max(targetPage, currentItem);
		}
		if (!swipeableRight) {
			targetPage = Math.min(targetPage, currentItem);
		}
		return targetPage;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = ev.getActionIndex();
		if (ev.getPointerId(pointerIndex) == activePointerId) {
			// The active pointer went up: another one takes over.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	private void endDrag() {
		activePointerId = INVALID_POINTER;
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			// The tracker goes back to its pool; the next event obtains a new one.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Whether v, or a child of it under (x, y), scrolls horizontally by dx itself.
	 */
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			final int scrollX = v.getScrollX();
			final int scrollY = v.getScrollY();
			// Children are checked last first, the topmost drawn; coordinates are moved into each
			// child's space, scroll included.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
						&& canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
					return true;
				}
			}
		}
		// A finger moving right, dx > 0, asks whether v can scroll its content left, direction
		// -dx.
		return checkV && v.canScrollHorizontally(-dx);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (adapter == null) {
			return false;
		}
		final int width = getClientWidth();
		final int scrollX = getScrollX();
		if (direction < 0) {
			// Example: firstOffset 0 means the pager can go back only while scrollX is above 0.
			return scrollX > (int) (width * firstOffset);
		} else if (direction > 0) {
			return scrollX < (int) (width * lastOffset);
		}
		return false;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new PagerLayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Every foreign params object is replaced with defaults.
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof PagerLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new PagerLayoutParams(getContext(), attrs);
	}
}
