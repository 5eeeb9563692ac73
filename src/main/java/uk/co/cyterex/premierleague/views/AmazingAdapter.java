/*
 * Wraps the subclass's rows to mark where sections start. For any top row, it also works out
 * whether the list's pinned header is gone, shown, or being pushed up by the next section's
 * header. A section starts where getSectionForPosition changes between neighbouring rows, and
 * getView and getPinnedHeaderState use that same test, so the row headers and the pinned header
 * agree.
 */
package uk.co.cyterex.premierleague.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for AmazingListView. Rows come from getAmazingView; a row whose section differs from
 * the row above it starts a section, and bindSectionHeader is told so it can show its in-row
 * header. The subclass supplies the sections through SectionIndexer.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    /** No pinned header: no rows or no sections. */
    public static final int PINNED_HEADER_GONE = 0;
    /** The pinned header sits at the top of the list. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The row below the top one starts the next section, whose header pushes the pinned one up. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Hook for loading a further page of rows. The lists here load all their rows at once, so
     * nothing calls it.
     */
    protected abstract void onNextPageRequested(int page);

    /**
     * Shows or hides the row's own section header.
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /**
     * Fills the pinned header for the section of the top row. alpha runs from 255 down to 0 as the
     * header is pushed up. The header is visible when this is called; it may hide it.
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        // Without sections no row shows its own header, not even row 0.
        bindSectionHeader(view, position, hasSections() && isSectionStart(position));
        return view;
    }

    /**
     * State of the pinned header when position is the top row.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount() || !hasSections()) {
            return PINNED_HEADER_GONE;
        }
        // With rows 0-2 in section 0 and row 3 in section 1, top row 2 gives PUSHED_UP and top row
        // 1 gives VISIBLE. On the last row, position + 1 is past the end, so the result is
        // VISIBLE.
        return isSectionStart(position + 1) ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    private boolean hasSections() {
        Object[] sections = getSections();
        return sections != null && sections.length > 0;
    }

    /**
     * Row 0 always starts a section. Positions past the last row start none.
     */
    private boolean isSectionStart(int position) {
        if (position == 0) {
            return true;
        }
        // Only neighbouring section indexes are compared, so the sections A, B, A in row order
        // count as three starts.
        return position < getCount() && getSectionForPosition(position) != getSectionForPosition(position - 1);
    }
}
