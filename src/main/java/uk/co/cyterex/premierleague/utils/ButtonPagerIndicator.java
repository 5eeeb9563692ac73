/*
 * Draws one equal-width button per ViewPager page, labelled with the page titles, and keeps the
 * button styles in step with the pager's selected page. setViewPager installs pageChangeListener
 * on the pager and builds the tabs. Tapping a tab smooth-scrolls the pager to the page stored in
 * the tab's tag, and onPageSelected then restyles the old and new tabs. Because the pager holds
 * this class's listener, outside code gets page events through setOnPageChangeListener, which
 * receives all three callbacks. Without a pager, an adapter or any pages, the row is hidden.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.co.cyterex.premierleague.R;

public class ButtonPagerIndicator extends LinearLayout {
    private enum Position {
        LEFT, CENTER, RIGHT;
        /**
         * The first index is LEFT, the last is RIGHT and the rest are CENTER, e.g. with 3 tabs:
         * LEFT, CENTER, RIGHT. With a single tab, index 0 is also the last, and LEFT wins.
         */
        public static Position getPosition(int index, int last) {
            return index == 0 ? LEFT : (index == last ? RIGHT : CENTER);
        }
    }

    private ViewPager              mViewPager;
    /**
     * Index drawn as selected; it starts at 0 and changes only in onPageSelected.
     */
    private int                    mSelectedIndex;
    
    /**
     * Optional receiver of every page event this view gets from the pager.
     */
    private ViewPager.OnPageChangeListener onPageChangeExternalListener = null;

    private OnClickListener        clickListener =  new OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         // The tag is the Integer page index set in
                                                         // createTab.
                                                         int position = (Integer) v.getTag();

                                                         if (mViewPager != null) {
                                                             mViewPager.setCurrentItem(position, true);
                                                         }
                                                     }
                                                 };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                                                          @Override
                                                          public void onPageSelected(int index) {
                                                              // The old index is kept and mSelectedIndex is
                                                              // updated before either redraw, because
                                                              // updateTabAtPosition decides selection by comparing
                                                              // with mSelectedIndex.
                                                              int lastSelectedIndex = mSelectedIndex;
                                                              mSelectedIndex = index;
                                                              updateTabAtPosition(lastSelectedIndex);
                                                              updateTabAtPosition(index);
                                                              if (onPageChangeExternalListener != null)
                                                                  onPageChangeExternalListener.onPageSelected(index);                                                                
                                                          }

                                                          @Override
                                                          public void onPageScrolled(int arg0,
                                                                  float arg1, 
                                                                  int arg2) {
                                                            if (onPageChangeExternalListener != null)
                                                                onPageChangeExternalListener.onPageScrolled(arg0, arg1, arg2);                                                               
                                                          }

                                                          @Override
                                                          public void onPageScrollStateChanged(int arg0) {
                                                            if (onPageChangeExternalListener != null)
                                                                onPageChangeExternalListener.onPageScrollStateChanged(arg0);                                                                
                                                          }
                                                      };

    public ButtonPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ButtonPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Called from the constructors, when no pager is set yet, so createTabs only hides the
        // view here.
        mSelectedIndex = 0;
        createTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.mViewPager = pager;
        // ViewPager.setOnPageChangeListener keeps a single listener, so any listener set on the
        // pager before is replaced; the pager must not be null.
        mViewPager.setOnPageChangeListener(pageChangeListener);
        createTabs();
    }

    private void createTabs() {
        // Hidden with GONE so the empty row takes no layout space.
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        int counter = mViewPager.getAdapter().getCount();
        for (int i = 0; i < counter; i++) {
            addView(createTab(i, counter));
        }
    }

    private Button createTab(int position, int counter) {

        boolean isSelected = (position == mSelectedIndex);
        Button tab = new RobotoBTN(getContext());

        tab.setTag(position);
        tab.setPadding(0, 0, 0, 0);
        // Zero width with weight 1 gives every tab an equal share of the row.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(clickListener);
        // The size is in dip units, so the text does not follow the user's font scale.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tab.setText(mViewPager.getAdapter().getPageTitle(position));

        updateView(tab, position, counter, isSelected);

        return tab;
    }

    private void updateTabAtPosition(int position) {
        // Child count serves as page count and child index as page index, which holds while the
        // row has exactly one tab per page, in order.
        int counter = getChildCount();
        boolean isSelected = (position == mSelectedIndex);
        Button tab = (Button) getChildAt(position);
        updateView(tab, position, counter, isSelected);
    }

    private void updateView(Button tab, int position, int counter, boolean isSelected) {

        tab.setTextColor(getResources().getColor(isSelected ? R.color.tab_selected_text : R.color.tab_text));
        // Passes the last index, counter - 1, so Position can tell the right end.
        tab.setBackgroundDrawable(getTabSelector(Position.getPosition(position, (counter - 1)), isSelected));
    }

    private StateListDrawable getTabSelector(Position pos, boolean isSelected) {
        // A StateListDrawable uses the first state set that matches, so the pressed and focused
        // entries must come before the empty set, which matches every state.
        StateListDrawable states = new StateListDrawable();

        switch (pos) {
        case LEFT:

            // Unselected tabs show the selected image while pressed or focused; a selected tab
            // shows it in every state.
            if (!isSelected) {
                states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.tab_left_selected));
                states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.tab_left_selected));
            }
            states.addState(new int[] {}, getResources().getDrawable(isSelected ? R.drawable.tab_left_selected : R.drawable.tab_left_notselected));
            break;

        case CENTER:
            if (!isSelected) {
                states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.tab_center_selected));
                states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.tab_center_selected));
            }
            states.addState(new int[] {}, getResources().getDrawable(isSelected ? R.drawable.tab_center_selected : R.drawable.tab_center_notselected));
            break;

        case RIGHT:
            if (!isSelected) {
                states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.tab_right_selected));
                states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.tab_right_selected));
            }
            states.addState(new int[] {}, getResources().getDrawable(isSelected ? R.drawable.tab_right_selected : R.drawable.tab_right_notselected));
            break;

        default:
            break;
        }

        return states;
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // May be set before or after setViewPager, since pageChangeListener reads this field on
        // each event.
        this.onPageChangeExternalListener = onPageChangeListener;
    }
}
