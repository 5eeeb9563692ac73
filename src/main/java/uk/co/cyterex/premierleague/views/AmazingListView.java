/*
 * Draws the header of the top row's section on top of the list after the rows are drawn, and
 * slides it up as the next section's first row pushes into it. onMeasure and onLayout size the
 * header against the list and place it at the top-left padding corner. On every draw, dispatchDraw
 * asks the adapter for the header state at the first visible position and lets the adapter fill
 * the header with text and an alpha. If that filling asked for a new layout, the header is
 * measured again, and it is then painted through a translated canvas. A header appears only once
 * both setPinnedHeaderView and setAdapter with an AmazingAdapter have been called.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the top row's section pinned over the top of the list. The
 * pinned header is not a child: it is measured, laid out and drawn here, and filled by the
 * AmazingAdapter's configurePinnedHeader on every draw.
 */
public class AmazingListView extends ListView {

    private View mHeaderView;
    private AmazingAdapter mAdapter;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view needs layout params, e.g. inflated with this list as parent.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    /**
     * Only an AmazingAdapter gets a pinned header.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, so dispatchDraw draws no header even when a
        // header view is set.
        mAdapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is sized from the list's measured size, so this has to run after
            // super.onMeasure has set that size.
            measureHeader(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            layoutHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView == null || mAdapter == null) {
            return;
        }

        int position = getFirstVisiblePosition();
        int state = mAdapter.getPinnedHeaderState(position);
        if (state == AmazingAdapter.PINNED_HEADER_GONE) {
            return;
        }

        // While pushed up, the header's bottom follows the bottom of the top row.
        int offset = 0;
        int alpha = 255;
        View topRow = getChildAt(0);
        if (state == AmazingAdapter.PINNED_HEADER_PUSHED_UP && topRow != null) {
            // Negative when the top row ends above the header's bottom. For example, a top row
            // bottom of 30 and a header bottom of 50 give an overlap of -20.
            int overlap = topRow.getBottom() - mHeaderView.getBottom();
            // The height check avoids a division by zero before the header's first layout. A zero
            // or positive overlap leaves the header in place and fully opaque.
            if (overlap < 0 && mHeaderView.getHeight() > 0) {
                offset = overlap;
                // With a header height of 50 and an overlap of -20, alpha is 255 * 30 / 50 = 153.
                // Math.max holds alpha at 0 once the row's bottom passes above the header's top.
                alpha = 255 * Math.max(0, mHeaderView.getHeight() + overlap) / mHeaderView.getHeight();
            }
        }

        // Reset on every draw, so a header the adapter hid in an earlier frame can show again. The
        // adapter may set it to something other than VISIBLE to skip this frame.
        mHeaderView.setVisibility(View.VISIBLE);
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        if (mHeaderView.getVisibility() != View.VISIBLE) {
            return;
        }
        // New text may need a new size.
        if (mHeaderView.isLayoutRequested()) {
            measureHeader(getWidth(), getHeight());
            layoutHeader();
        }

        canvas.save();
        // The push-up offset is applied only here, at draw time. The header's laid-out position
        // always stays at the top padding.
        canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop() + offset);
        mHeaderView.draw(canvas);
        canvas.restore();
    }

    private void measureHeader(int width, int height) {
        // The width is exact and the height is at most the list's height, so a tall header never
        // exceeds the list.
        measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    private void layoutHeader() {
        // The header is not a child, so these coordinates are simply relative to the list's own
        // canvas.
        mHeaderView.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mHeaderView.getMeasuredWidth(),
                getPaddingTop() + mHeaderView.getMeasuredHeight());
    }
}
