/*
 * The tray's position is one number, travel, in pixels along the sliding axis, and placeChildren
 * derives both children's bounds from it on every layout, drag step and animation frame. A touch
 * on the handle tracks the finger and sets travel directly. On release, slide queues the handler's
 * MSG_ANIMATE about every 16 ms, and doAnimation advances travel under constant acceleration.
 * settle ends any motion, snaps travel to 0 or the content length and tells the open or close
 * listener.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evlalio.layout.Placement;

/**
 * A tray that slides out from one edge: its first child is the handle, its second the content the
 * handle pulls along. The handle is dragged or flung open and closed, or tapped when single taps
 * are allowed; a locked tray ignores touches.
 */
public class SlidingTray extends ViewGroup {
	/** The edges a tray hangs from: 0 and 1 are SlidingDrawer's two, 2 and 3 their mirrors. */
	public static final int ORIENTATION_RIGHT = 0;
	public static final int ORIENTATION_BOTTOM = 1;
	public static final int ORIENTATION_LEFT = 2;
	public static final int ORIENTATION_TOP = 3;

	static final int MSG_ANIMATE = 1000;
	/**
	 * Delay between animation frames, roughly 60 per second.
	 */
	private static final int FRAME_MILLIS = 16;

	private final TrayHandler handler = new TrayHandler(this);
	private final int touchSlop;
	private final int flingVelocity;
	/**
	 * Pixels per second squared, 2000 per density unit: with density 2 the speed grows by 4000
	 * px/s for every second of animation.
	 */
	private final float acceleration;

	View handle;
	View content;
	boolean locked;
	/**
	 * The resting state; only settle changes it, so during a drag or animation it still holds the
	 * state from before.
	 */
	boolean expanded;

	private int orientation = ORIENTATION_BOTTOM;
	private Placement handlePosition = Placement.CENTER;
	private boolean allowSingleTap = true;

	/** How far the handle stands from its closed place: 0 closed, travelRange() open. */
	private float travel;
	private boolean tracking;
	private boolean animating;
	private boolean animatingOpen;
	/**
	 * Set by a touch on the handle, so the next settle calls its listener even when the state ends
	 * unchanged.
	 */
	private boolean userMoved;
	private float touchStart;
	/**
	 * travel when the finger went down; each drag step adds the finger's total distance to it
	 * instead of summing small moves.
	 */
	private float travelStart;
	private float velocity;
	private long lastFrame;
	private VelocityTracker velocityTracker;

	private OnTrayOpenListener openListener;
	private OnTrayCloseListener closeListener;
	private OnTrayDragListener dragListener;

	public SlidingTray(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		flingVelocity = configuration.getScaledMinimumFlingVelocity();
		acceleration = 2000 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// The first child added becomes the handle and the second the content; any further child
		// is neither, so it is not measured or placed here.
		if (handle == null) {
			handle = child;
			handle.setOnClickListener(new TrayClickListener(this));
		}
		else if (content == null)
			content = child;
	}

	/** One of the ORIENTATION_ constants: the edge the tray slides out from. */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	/** Where the handle sits along the edge; a side across the sliding direction centres it. */
	public void setHandlePosition(Placement handlePosition) {
		this.handlePosition = handlePosition;
		requestLayout();
	}

	/** Whether a tap on the handle opens and closes the tray, beside drags and flings. */
	public void setAllowSingleTap(boolean allowSingleTap) {
		this.allowSingleTap = allowSingleTap;
	}

	public View getHandle() {
		return handle;
	}

	public boolean isTrayOpen() {
		return expanded;
	}

	/** Opens the tray at once. */
	public void openTray() {
		settle(true);
	}

	/** Closes the tray at once. */
	public void closeTray() {
		settle(false);
	}

	/** Locks the tray: it ignores touches until hideTray(). */
	public void cancelTray() {
		locked = true;
	}

	/** Unlocks the tray. */
	public void hideTray() {
		locked = false;
	}

	public void animateOpen() {
		// Starts at the minimum fling speed, because slide raises a speed of 0 to it.
		slide(true, 0);
	}

	public void animateClose() {
		slide(false, 0);
	}

	/** Called once the tray has come to rest open. */
	public void setOnDrawerOpenListener(OnTrayOpenListener listener) {
		openListener = listener;
	}

	/** Called once the tray has come to rest closed. */
	public void setOnHandleClosedListener(OnTrayCloseListener listener) {
		closeListener = listener;
	}

	/** Called when the user puts a finger on the handle to drag or fling it. */
	public void setOnHandleDraggedListener(OnTrayDragListener listener) {
		dragListener = listener;
	}

	private boolean vertical() {
		// Bit 0 picks the axis: BOTTOM (1) and TOP (3) slide vertically, RIGHT (0) and LEFT (2)
		// horizontally.
		return (orientation & 1) == 1;
	}

	/** +1 where the tray opens towards growing coordinates (from the top or left edge), else -1. */
	private int openingSign() {
		return orientation >= ORIENTATION_LEFT ? 1 : -1;
	}

	private int travelRange() {
		// Needs the content measured; its measured length along the axis is the full travel.
		return vertical() ? content.getMeasuredHeight() : content.getMeasuredWidth();
	}

	private float coordinate(MotionEvent event) {
		return vertical() ? event.getY() : event.getX();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Both children must be added before the first measure. The handle is measured first
		// because its length along the axis is reserved as padding for the content, so handle and
		// content fit together.
		measureChild(handle, widthSpec, heightSpec);
		int handleLength = vertical() ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
		LayoutParams params = content.getLayoutParams();
		content.measure(getChildMeasureSpec(widthSpec, vertical() ? 0 : handleLength, params.width),
				getChildMeasureSpec(heightSpec, vertical() ? handleLength : 0, params.height));
		// Along the axis the two lengths add up; across it the larger child sets the size. A
		// handle 50 high and content 300 high give a vertical tray 350 high.
		int width = vertical() ? Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth())
				: handleLength + content.getMeasuredWidth();
		int height = vertical() ? handleLength + content.getMeasuredHeight()
				: Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A layout during a drag or animation keeps travel, so a relayout does not snap the tray
		// to rest mid-move.
		if (!tracking && !animating)
			travel = expanded ? travelRange() : 0;
		placeChildren();
	}

	private void placeChildren() {
		boolean vertical = vertical();
		int length = vertical ? getHeight() : getWidth();
		int across = vertical ? getWidth() : getHeight();
		int handleLength = vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
		int handleAcross = vertical ? handle.getMeasuredWidth() : handle.getMeasuredHeight();
		int moved = (int) travel;
		// Bottom tray 350 high with a 50 handle and 300 content: closed (travel 0) puts the handle
		// at 300 and the content at 350, below the view; open (travel 300) puts the handle at 0
		// and the content at 50. A top tray mirrors this: closed, handle 0 and content -300; open,
		// handle 300 and content 0.
		int handleAt = openingSign() > 0 ? moved : length - handleLength - moved;
		int contentAt = openingSign() > 0 ? moved - travelRange() : length - moved;
		// Only the two edge placements of the cross axis pin the handle to a side; any other
		// Placement value falls through to the centre.
		int handleSide = handlePosition == (vertical ? Placement.LEFT : Placement.TOP) ? 0
				: handlePosition == (vertical ? Placement.RIGHT : Placement.BOTTOM) ? across - handleAcross
				: (across - handleAcross) / 2;
		if (vertical) {
			handle.layout(handleSide, handleAt, handleSide + handleAcross, handleAt + handleLength);
			content.layout(0, contentAt, content.getMeasuredWidth(), contentAt + travelRange());
		}
		else {
			handle.layout(handleAt, handleSide, handleAt + handleLength, handleSide + handleAcross);
			content.layout(contentAt, 0, contentAt + travelRange(), content.getMeasuredHeight());
		}
		// Redraws after each move, since drag and animation steps call this outside a layout pass.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only an ACTION_DOWN on the handle is taken from the children, so touches on the content
		// reach it; the rest of that gesture then comes to onTouchEvent.
		return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN && onHandle(event);
	}

	private boolean onHandle(MotionEvent event) {
		// getHitRect gives the handle's bounds in this view's coordinates, the same frame as the
		// event's x and y.
		Rect frame = new Rect();
		handle.getHitRect(frame);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (locked || !onHandle(event))
				return false;
			// A touch stops any running animation and takes over from the current travel.
			handler.removeMessages(MSG_ANIMATE);
			animating = false;
			tracking = true;
			userMoved = true;
			touchStart = coordinate(event);
			travelStart = travel;
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			if (dragListener != null)
				dragListener.onDrag();
			return true;
		}
		// A gesture that did not begin with a DOWN on the handle is refused.
		if (!tracking)
			return false;
		velocityTracker.addMovement(event);
		float distance = coordinate(event) - touchStart;
		if (action == MotionEvent.ACTION_MOVE) {
			// Clamped to 0 through travelRange(). Bottom tray: the finger goes down at y 400 and
			// moves to 280, so distance is -120, the sign is -1 and travel grows by 120.
			travel = Math.max(0, Math.min(travelRange(), travelStart + openingSign() * distance));
			placeChildren();
		}
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Units of 1000 give pixels per second; multiplying by the opening sign makes positive
			// mean towards open.
			velocityTracker.computeCurrentVelocity(1000);
			float opening = openingSign() * (vertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
			velocityTracker.recycle();
			velocityTracker = null;
			tracking = false;
			// A move shorter than touchSlop counts as a tap, whatever its speed. Otherwise a speed
			// above the fling minimum picks the direction, and a slow release goes to the nearer
			// end: with a range of 300, travel 160 opens and 140 closes.
			if (Math.abs(distance) < touchSlop) {
				// A tap: the handle's click listener toggles the tray; otherwise it goes back.
				if (allowSingleTap)
					handle.performClick();
				else
					slide(expanded, 0);
			}
			else if (Math.abs(opening) > flingVelocity)
				slide(opening > 0, opening);
			else
				slide(travel > travelRange() / 2f, opening);
		}
		// Every event of a tracked gesture is consumed.
		return true;
	}

	/** Starts moving the tray open or closed, at the given opening speed or faster. */
	private void slide(boolean open, float openingVelocity) {
		animating = true;
		animatingOpen = open;
		// The start speed points towards the target and is at least the fling minimum, so a
		// release moving the other way still heads for the target: opening at -50 px/s with a
		// minimum of 100 starts at +100.
		velocity = open ? Math.max(openingVelocity, flingVelocity) : Math.min(openingVelocity, -flingVelocity);
		lastFrame = SystemClock.uptimeMillis();
		handler.removeMessages(MSG_ANIMATE);
		// removeMessages first keeps a single pending frame; the first frame comes one frame delay
		// later.
		handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_MILLIS);
	}

	/** One animation step, run by TrayHandler: accelerates towards the end the tray is going to. */
	void doAnimation() {
		// A frame still queued after settle or a new touch does nothing.
		if (!animating)
			return;
		long now = SystemClock.uptimeMillis();
		float seconds = (now - lastFrame) / 1000f;
		float push = animatingOpen ? acceleration : -acceleration;
		lastFrame = now;
		// Distance v·t + a·t²/2 and speed v + a·t use the real time since the last frame, so a
		// late frame still moves the right amount. With density 2 (4000 px/s²), 16 ms and 200
		// px/s, travel grows by 3.2 + 0.512 = 3.712 px and the speed becomes 264.
		travel += velocity * seconds + push * seconds * seconds / 2;
		velocity += push * seconds;
		// An overshoot past either end is caught here, and settle snaps travel exactly to that
		// end.
		if (animatingOpen && travel >= travelRange())
			settle(true);
		else if (!animatingOpen && travel <= 0)
			settle(false);
		else {
			placeChildren();
			handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_MILLIS);
		}
	}

	/** Puts the tray at rest open or closed; tells the listener when that changed or the user moved it. */
	private void settle(boolean open) {
		handler.removeMessages(MSG_ANIMATE);
		animating = false;
		// openTray on a tray that is already open stays silent, but a released drag always
		// reports, even when the tray returns to where it started.
		boolean notify = open != expanded || userMoved;
		expanded = open;
		userMoved = false;
		// Snaps to the end; the listener runs after the children are placed, so it sees the final
		// layout.
		travel = open ? travelRange() : 0;
		placeChildren();
		if (notify && open && openListener != null)
			openListener.onOpen();
		else if (notify && !open && closeListener != null)
			closeListener.onClose();
	}
}
