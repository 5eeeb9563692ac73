/*
 * Shows four image buttons (previous, next, refresh and menu) inflated from a layout into this
 * LinearLayout, and forwards their clicks to one registered BrowserNavigation listener. Both
 * constructors run init, which makes this view the click listener of every button and starts with
 * previous and next disabled. The host turns those two on and off through setPrevBtnState and
 * setNextBtnState. Clicks are dropped until setCallback is given a listener.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import uk.co.cyterex.premierleague.R;

public class BrowserNavView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the single listener for button events. It is null until setCallback runs, and each
     * later call replaces it rather than adding another.
     */
    private BrowserNavigation mBrowserNavCallbacks;

    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    private ImageButton mBtnRefresh;
    private ImageButton mBtnMenu;

    public BrowserNavView(Context context) {
        super(context);

        init();
    }

    public BrowserNavView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Passing this as the root attaches the layout's views to this view, which lets the
        // findViewById calls below find the buttons.
        inflater.inflate(R.layout.view_browser_nav, this);

        mBtnPrev = (ImageButton) findViewById(R.id.btn_prev);
        mBtnNext = (ImageButton) findViewById(R.id.btn_next);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtnMenu = (ImageButton) findViewById(R.id.btn_options);

        mBtnPrev.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);

        //By default, disable these two buttons.
        setPrevBtnState(false);
        setNextBtnState(false);
    }

    public void setCallback(BrowserNavigation listener) {
        mBrowserNavCallbacks = listener;
    }

    public void setPrevBtnState(boolean isEnabled) {
        mBtnPrev.setEnabled(isEnabled);
    }

    public void setNextBtnState(boolean isEnabled) {
        mBtnNext.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is ignored, so clicks made before setCallback are lost.
        if (mBrowserNavCallbacks == null) return;

        // The button is told apart by its resource id; a click from any other view matches no case
        // and does nothing.
        switch (v.getId()) {
            case R.id.btn_prev:
                // Previous and next report a relative step of -1 or +1, not an absolute page
                // number.
                mBrowserNavCallbacks.onPageChange(-1);
                break;

            case R.id.btn_next:
                mBrowserNavCallbacks.onPageChange(1);
                break;

            case R.id.btn_refresh:
                mBrowserNavCallbacks.onPageRefresh();
                break;

            case R.id.btn_options:
                mBrowserNavCallbacks.onMenuShow();
                break;
        }
    }

    /**
     * Implemented by whatever owns page navigation; onPageChange receives the step direction sent
     * by onClick.
     */
    public interface BrowserNavigation {
        void onPageChange(int page);
        void onPageRefresh();
        void onMenuShow();
    }
}
