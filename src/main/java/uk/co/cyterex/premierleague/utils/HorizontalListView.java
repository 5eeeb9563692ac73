/*
 * AdapterView that lays out fixed-width children from a single int shift and recycles views that
 * leave the visible range. Touch goes through a GestureDetector, which changes the shift directly
 * on a drag or through the Scroller on a fling, a tap or a settle. Every change requests layout,
 * and onLayout reads the scroller, clamps the shift, refills the children and positions them,
 * posting another layout while the scroller runs. The data observer and moveToCenterHack set flags
 * that onLayout consumes.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal carousel of equal items, each getChildWidth() wide and as high as the list. It
 * scrolls by drag and fling and always comes to rest with an item in the centre.
 *
 * Positions run both ways from 0, from -(count - 1) to count - 1, so the adapter must accept
 * negative positions; the endless adapters here wrap them onto their items. Position 0 is the
 * middle of that range and is where moveToCenter goes.
 *
 * The shift is the content x at the list's left edge, where item 0 starts at x 0, so item i spans
 * i * childWidth to (i + 1) * childWidth. The centre is half the screen width (or of the list's
 * width until setScreenWidth is called). Every move goes through a layout pass, so subclasses can
 * follow the shift in onLayout.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Bound on the shift, far from the int range so shift plus a width never overflows.
	 */
	private static final long SHIFT_LIMIT = Integer.MAX_VALUE - (1 << 24);

	private ListAdapter mAdapter;
	/**
	 * At zero width nothing is shown and every shift maps to position 0; the value is set through
	 * setChildWidth.
	 */
	private int mChildWidth = 0;
	private int mScreenWidth = 0;
	/**
	 * After every onLayout and every setter, the shift lies within clampShift's range.
	 */
	private int mShift = 0;
	/**
	 * Position of child 0.
	 */
	private int mFirstPosition = 0;
	/**
	 * Set by the data observer; the next layout then recycles every child, so all of them are
	 * bound again from the adapter.
	 */
	private boolean mDataChanged = false;
	private boolean mCenterOnLayout = false;
	/**
	 * Views removed during layout, handed back to the adapter as convertView, last in first out.
	 * Only setAdapter clears the pile.
	 */
	private List<View> mRecycled = new ArrayList<View>();

	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Posted while the scroller runs, so the next pass of the message queue lays out the next
	 * scroller step.
	 */
	private Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch-down stops a running fling or settle where it is. Returning true is what
			// makes GestureDetector deliver the scroll and fling that follow.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A mostly sideways drag belongs to this list, not to a scrolling parent.
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so a finger moving 30px left gives
			// +30 and content moves left. The sum is taken as a long so it cannot overflow before
			// clamping.
			mShift = clampShift((long) mShift + (int) distanceX);
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a rightward fling (positive) must lower the shift. The
			// bounds are the clamped extremes, i.e. the shifts that centre the first and the last
			// position.
			mScroller.fling(mShift, 0, (int) -velocityX, 0, clampShift(Long.MIN_VALUE), clampShift(Long.MAX_VALUE), 0, 0);
			// End the fling with an item in the centre.
			mScroller.setFinalX(clampShift(getShiftForPosition(getPositionFromShift(mScroller.getFinalX()))));
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mAdapter == null || mChildWidth <= 0) {
				return false;
			}
			// e.getX() is relative to the list, so shift plus x is a content x. floorDiv keeps
			// negatives right: content x -1 at width 100 gives -1, not 0.
			long position = floorDiv((long) mShift + (int) e.getX(), mChildWidth);
			// Positions beyond plus or minus (count - 1) have no item.
			if (Math.abs(position) >= mAdapter.getCount()) {
				return false;
			}
			int pos = (int) position;
			// The tapped item comes to the centre, so the item shown there is the one picked.
			mScroller.startScroll(mShift, 0, clampShift(getShiftForPosition(pos)) - mShift, 0);
			requestLayout();
			// The tapped item is on screen, so it is among the children at index pos -
			// mFirstPosition. The click is reported at once, before the scroll to the centre
			// finishes.
			performItemClick(getChildAt(pos - mFirstPosition), pos, mAdapter.getItemId(pos));
			return true;
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mGestureListener);
		// With long-press on, GestureDetector stops reporting scrolls after a long hold, so a slow
		// drag would not move the list.
		mGesture.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Keeps the shift; the next layout fits it to the new item count.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so that its changes no longer trigger layouts
		// here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScroller.forceFinished(true);
		// The old adapter's views are dropped and the recycle pile cleared, so none of them
		// reaches the new adapter as convertView.
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Returns null when the centre item is not among the children, e.g. with no adapter or
		// zero width, since getChildAt returns null for an out-of-range index.
		return getChildAt(getPositionFromShift(mShift) - mFirstPosition);
	}

	/**
	 * Puts the item at position in the centre at once.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// With width 100 and centre 540, position 2 gives 2*100 + 50 - 540 = -290, so item 2 spans
		// 490 to 590 on screen and its middle is at 540.
		mShift = clampShift(getShiftForPosition(position));
		requestLayout();
	}

	/**
	 * Centres position 0, the middle of the range.
	 */
	public void moveToCenter() {
		setSelection(0);
	}

	/**
	 * Like moveToCenter, but done in the next layout pass, once the item width and the adapter set
	 * around this call are final.
	 */
	void moveToCenterHack() {
		mCenterOnLayout = true;
		requestLayout();
	}

	void setChildWidth(int width) {
		mChildWidth = width;
		requestLayout();
	}

	int getChildWidth() {
		return mChildWidth;
	}

	void setScreenWidth(int width) {
		// This does not request a layout; the new centre takes effect at the next pass.
		mScreenWidth = width;
	}

	int getScrollShift() {
		return mShift;
	}

	/**
	 * Position of the item under the centre for the given shift.
	 */
	int getPositionFromShift(int shift) {
		if (mChildWidth <= 0) {
			return 0;
		}
		// shift + centre is the content x under the centre: shift -290, centre 540, width 100
		// gives 250 / 100 = 2. Shift -700 gives -160, and floorDiv yields -2 where plain division
		// would give -1.
		return (int) floorDiv((long) shift + getCenter(), mChildWidth);
	}

	/**
	 * Moves to exactly this shift, with no snapping. Used to follow another list.
	 */
	void syncMoveToExactPlace(int shift) {
		mScroller.forceFinished(true);
		// The list does not snap here; it stays between items until a touch ends.
		mShift = clampShift(shift);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so the children see the event. The detector sees every event too, even
		// one a child has handled.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);

		// A drag that ends without a fling settles on the nearest item.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Only when no scroller movement is running: fling and tap scrolls already end centred, so
		// they are not disturbed.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			int target = clampShift(getShiftForPosition(getPositionFromShift(mShift)));
			if (target != mShift) {
				mScroller.startScroll(mShift, 0, target - mShift, 0);
				requestLayout();
			}
		}
		return handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Centring happens before the scroller is read, and the scroller is stopped, so a pending
		// scroll cannot move the list away from position 0.
		if (mCenterOnLayout) {
			mCenterOnLayout = false;
			mScroller.forceFinished(true);
			mShift = clampShift(getShiftForPosition(0));
		}
		if (mScroller.computeScrollOffset()) {
			// computeScrollOffset advances the scroller to the current time. Once it has finished
			// it returns false and the shift stays as it is.
			mShift = mScroller.getCurrX();
		}
		// Clamping on every pass also fits the shift to a changed item count or width.
		mShift = clampShift(mShift);

		if (mDataChanged) {
			mDataChanged = false;
			// Children are removed from the end so that the remaining indexes stay valid.
			while (getChildCount() > 0) {
				recycle(getChildCount() - 1);
			}
		}
		fillChildren();

		int widthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i shows position mFirstPosition + i, with left = position * width - shift.
			// With width 100, shift -290 and position -3, left is -300 + 290 = -10. The product is
			// taken as a long to avoid overflow.
			int childLeft = (int) ((long) (mFirstPosition + i) * mChildWidth - mShift);
			child.measure(widthSpec, heightSpec);
			child.layout(childLeft, 0, childLeft + mChildWidth, getHeight());
		}

		if (!mScroller.isFinished()) {
			// onLayout does not loop on its own, so this post keeps layout passes coming until the
			// scroller ends.
			post(mRequestLayout);
		}
	}

	/**
	 * Makes the children exactly the items that show at the current shift, keeping the ones that
	 * still show.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0 || mChildWidth <= 0) {
			while (getChildCount() > 0) {
				recycle(getChildCount() - 1);
			}
			return;
		}
		// first is the item at the left edge and last the one at the right edge minus 1, both
		// limited to -(count - 1) .. count - 1. With count 5, width 100, list width 300 and shift
		// -450: first = max(-4, -5) = -4, and last = floorDiv(-151, 100) = -2.
		int first = (int) Math.max(1 - count, floorDiv(mShift, mChildWidth));
		int last = (int) Math.min(count - 1, floorDiv((long) mShift + getWidth() - 1, mChildWidth));

		// Children scrolled off the left are recycled, and mFirstPosition moves up with each one
		// so it stays the position of child 0.
		while (getChildCount() > 0 && mFirstPosition < first) {
			recycle(0);
			mFirstPosition++;
		}
		while (getChildCount() > 0 && mFirstPosition + getChildCount() - 1 > last) {
			recycle(getChildCount() - 1);
		}
		// When no child is left, e.g. after a jump far away, the range starts afresh at first.
		if (getChildCount() == 0) {
			mFirstPosition = first;
		}
		// Missing items are added at the front, at index 0, and then at the back, where index -1
		// means the end.
		while (mFirstPosition > first) {
			mFirstPosition--;
			addChild(mFirstPosition, 0);
		}
		while (mFirstPosition + getChildCount() - 1 < last) {
			addChild(mFirstPosition + getChildCount(), -1);
		}
	}

	private void addChild(int position, int index) {
		// The most recently recycled view is offered; the adapter may reuse it or return a new
		// view.
		View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		// true stops the add from requesting another layout while this one is running.
		addViewInLayout(child, index, params, true);
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mRecycled.add(child);
	}

	private int getCenter() {
		// Integer division: a width of 1081 gives a centre of 540.
		return (mScreenWidth > 0 ? mScreenWidth : getWidth()) / 2;
	}

	/**
	 * Shift that puts the item at position in the centre.
	 */
	private long getShiftForPosition(int position) {
		// position * width is the item's left edge in content; adding half a width gives its
		// middle, and subtracting the centre moves that middle to the centre.
		return (long) position * mChildWidth + mChildWidth / 2 - getCenter();
	}

	/**
	 * Limits a shift to the range from the first to the last position in the centre.
	 */
	private int clampShift(long shift) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// With count 0 both bounds are position 0's shift, so the shift is pinned there. With
		// count 5 the bounds are the shifts of positions -4 and 4.
		long min = Math.max(-SHIFT_LIMIT, getShiftForPosition(Math.min(0, 1 - count)));
		long max = Math.min(SHIFT_LIMIT, getShiftForPosition(Math.max(0, count - 1)));
		return (int) Math.max(min, Math.min(max, shift));
	}

	private static long floorDiv(long a, long b) {
		// Java division truncates toward zero, so one is subtracted when the remainder is
		// negative: -7 / 2 gives -3 with remainder -1, hence -4. This holds for positive b; every
		// caller first checks that mChildWidth is above 0.
		long q = a / b;
		return (a % b < 0) ? q - 1 : q;
	}
}
