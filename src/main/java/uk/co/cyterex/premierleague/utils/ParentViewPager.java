/*
 * A ViewPager whose paging can be switched off at run time. While isSwipeEnabled is false, the
 * intercept and touch handlers both return false without calling the pager, so it neither takes
 * touches from its children nor turns pages.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ParentViewPager extends ViewPager {

    private int childId;
    private boolean isSwipeEnabled = true;
    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setChildId(int id) {
        childId = id;
    }

	public boolean isSwipeEnabled() {
		return isSwipeEnabled;
	}



	public void setSwipeEnabled(boolean newValue) {
		this.isSwipeEnabled = newValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeEnabled ? super.onTouchEvent(event) : false;
	}

}
