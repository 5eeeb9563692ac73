// Stand-in for the SlidingMenu library (not the library): a small left menu behind the activity's
// content; showing it moves the content right so that behindOffset pixels of it stay visible.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private boolean mShowing;
    private int mMode = LEFT;
    /**
     * Mode, touch mode, fade degree and shadow width are only stored and never read, so this stub
     * draws no shadow, does not fade the menu and cannot be dragged open, all of which the real
     * SlidingMenu does.
     */
    private int mTouchModeAbove = TOUCHMODE_NONE;
    private float mFadeDegree;
    private int mBehindOffset;
    private int mShadowWidth;
    private OnOpenedListener mOpenedListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        mMenu.setVisibility(INVISIBLE);
        addView(mMenu);
        addView(mContent); // added last, so drawn over the menu
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    /** Moves the views of the activity's content area into this view and puts it there instead. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContent.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    /**
     * The menu appears at once; the real library scrolls the content aside with an animation.
     */
    public void showMenu() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        mMenu.setVisibility(VISIBLE);
        requestLayout();
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        mMenu.setVisibility(INVISIBLE);
        requestLayout();
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    public void toggle() {
        if (mShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
        int x = mShowing ? mMenu.getMeasuredWidth() : 0;
        mContent.layout(x, 0, x + mContent.getMeasuredWidth(), height);
    }

    /** While the menu shows, a tap on the visible strip of content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mShowing && ev.getX() >= mContent.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mShowing || ev.getX() < mContent.getLeft()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
