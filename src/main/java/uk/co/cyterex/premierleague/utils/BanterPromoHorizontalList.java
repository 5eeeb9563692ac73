/*
 * A horizontal banter list that can mirror its scroll position onto a peer list of the same kind,
 * and that reports taps and the centred item to listeners. Each instance is itself a
 * BanterPromoListenerSyncList, so two lists are paired by passing each to the other's
 * setSyncListListener. A touch makes a list the scroll master and tells the peer to drop that
 * role. On each layout the master sends its shift and child width to the peer's layoutShift, which
 * rescales them to the peer's own width.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import uk.co.cyterex.premierleague.model.api.BanterItem;

public class BanterPromoHorizontalList extends HorizontalListView implements
		BanterPromoListenerSyncList {
	
	/**
	 * Passed to setBanterClickListener: this value routes taps to banterMsgClicked, and any other
	 * value routes them to banterAvatarClicked.
	 */
	public static final int TYPE_TWITTER = 0;// 0 if twitter banter
	public static final int TYPE_AVATAR = 1;// 1 if avatar banter

	/**
	 * Static, so every instance shares the width last read in init; layoutShift uses it to convert
	 * between left-edge and centre shifts.
	 */
	static int SCREEN_WIDTH = 0;

	boolean mNeedsRedraw = false;

	BanterPromoListenerSyncList listenerSyncList = null;
	BanterPromoListenerItemClicked listenerItemClicked = null;
	BanterPromoListenerPositionChanged listenerActualPosition = null;

	int CHILD_WIDTH = 0;

	/**
	 * True only for the list the user last touched; only the master forwards its shift in
	 * onLayout, so a following list does not echo shifts back.
	 */
	boolean isScrollMaster = false;

	/**
	 * Last shift and centre position sent, so listeners hear only changes; -1 lets the first real
	 * value through.
	 */
	private int lastShift = -1;
	private int lastPosition = -1;

	public BanterPromoHorizontalList(Context context) {
		super(context);
		init();
	}

	public BanterPromoHorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BanterPromoHorizontalList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setBanterClickListener(BanterPromoListenerItemClicked listener,
			int type) {
		this.listenerItemClicked = listener;
		if (type == TYPE_TWITTER) {
			this.setOnItemClickListener(onBanterTwitClicked);
		} else {
			this.setOnItemClickListener(onBanterAvatarClicked);
		}		
	}

	public void setSyncListListener(BanterPromoListenerSyncList syncListListener) {
		this.listenerSyncList = syncListListener;
	}

	public void setActualPositionListener(BanterPromoListenerPositionChanged positionListener) {
		this.listenerActualPosition = positionListener;
	}

	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		super.moveToCenterHack();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		final boolean result = super.dispatchTouchEvent(ev);

		// Down or move claims mastership and tells the peer, whose scrollMasterObtained clears its
		// own flag; up and cancel leave the role in place until the peer is touched.
		if ((ev.getAction() == MotionEvent.ACTION_DOWN)
				|| (ev.getAction() == MotionEvent.ACTION_MOVE)) {

			if (this.listenerSyncList != null)
				this.listenerSyncList.scrollMasterObtained();

			isScrollMaster = true;

		} else if ((ev.getAction() == MotionEvent.ACTION_UP)
				|| (ev.getAction() == MotionEvent.ACTION_CANCEL)) {

		}
		return result;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {

		super.onLayout(changed, l, t, r, b);

		final int currentShift = getScrollShift();
		if ((listenerSyncList != null) && (isScrollMaster)
				&& (currentShift != lastShift)) {
			lastShift = currentShift;
			this.listenerSyncList.layoutShift(getScrollShift(),
					getChildWidth());
		}
		
		final int centerItem = getPositionFromShift(currentShift);
		if ((listenerActualPosition != null) && (getAdapter() != null) && (centerItem != lastPosition)) {
			lastPosition = centerItem;
			listenerActualPosition.positionSelected(centerItem);
		}
	}

	@Override
	public void moveToCenter() {
		super.moveToCenter();
	}
	
	/**
	 * Stored and passed to the base class; layoutShift divides the peer's item width by this
	 * list's child width to scale shifts.
	 */
	public void setItemWidth(int width) {
		this.CHILD_WIDTH = width;
		super.setChildWidth(CHILD_WIDTH);
	}
	
	private void init() {
		Utils.log("init");

		if (Build.VERSION.SDK_INT > 9) {
		}

		SCREEN_WIDTH = Utils.getScreenWidth(getContext());
		super.setScreenWidth(SCREEN_WIDTH);
		
		this.setClipChildren(false);
		
	}

	@Override
	protected void onFinishInflate() {
	}

	/**
	 * Base adapter for these lists: subclasses supply the real items through getBanterItem and
	 * getBanterItemCount, and the item views through getView, while getCount repeats the items.
	 */
	public abstract static class Adapter extends BaseAdapter {

		abstract class ViewHolder {
		}

		private LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final static int COUNT_MULTIPLICATOR = 10000;

		public abstract BanterItem getBanterItem(int pos);

		public abstract int getBanterItemCount();

		@Override
		public abstract View getView(int position, View convertView,
				ViewGroup parent);

		@Override
		public long getItemId(int position) {
			// Reduces to the real item index, e.g. with 3 items, list positions 4 and 7 both give
			// 1.
			return position % getBanterItemCount();
		}

		@Override
		public int getCount() {
			// the items are repeated many times so the list appears endless
			return ((getBanterItemCount() * COUNT_MULTIPLICATOR));
		}

		@Override
		public Object getItem(int position) {
			return position % getBanterItemCount();
		}

		/**
		 * Reduces by the full repeated count, so any position below getCount passes through
		 * unchanged; the click handlers hand this value to getBanterItem.
		 */
		int getIdFromPosition(int position) {
			return position % getCount();
		}

	}

	private AdapterView.OnItemClickListener onBanterAvatarClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			// Assumes the adapter is a BanterPromoHorizontalList.Adapter; any other adapter fails
			// the cast on click.
			BanterPromoHorizontalList.Adapter adapter = (BanterPromoHorizontalList.Adapter) getAdapter();
			banterAvatarClicked(adapter.getBanterItem(adapter.getIdFromPosition(position)));

		}
	};

	private AdapterView.OnItemClickListener onBanterTwitClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			BanterPromoHorizontalList.Adapter adapter = (BanterPromoHorizontalList.Adapter) getAdapter();
			banterTwitClicked(adapter.getBanterItem(adapter.getIdFromPosition(position)));
		}
	};

	private void banterAvatarClicked(BanterItem banterItem) {
		if (listenerItemClicked != null) {
			listenerItemClicked.banterAvatarClicked(banterItem);
		}
	}

	private void banterTwitClicked(BanterItem banterItem) {
		if (listenerItemClicked != null) {
			listenerItemClicked.banterMsgClicked(banterItem);
		}

	}

	@Override
	public void layoutShift(int leftShift, int itemWidth) {
		// Ratio of the master's child width to this list's, e.g. master 200 px and this list 100
		// px give 2.
		float zoomProp = ((float) itemWidth / (float) getChildWidth());

		// Scales the master's centre point, then converts it back to a left shift: with screen
		// 1080, leftShift 400 and ratio 2, (400 + 540) / 2 - 540 = -70.
		int centerShift = (int) (((leftShift + (SCREEN_WIDTH / 2)) / zoomProp))
				- (SCREEN_WIDTH / 2);

		syncMoveToExactPlace(centerShift);
	}

	@Override
	public void scrollMasterObtained() {
		isScrollMaster = false;
	}

	public void setChildSelected(int highlighted_position) {
		
	}

}
