/*
 * Base fragment for the app's screens. It forwards title changes to the host FootballActivity and
 * logs timed Flurry screen events between resume and pause. When its view is destroyed, it removes
 * drawables from its view tree so their bitmaps are no longer referenced. Subclasses supply the
 * screen name, tweet text and refresh handling that the activity's top bar uses. Static helpers
 * cast the host activity to FootballActivity to reach the shared models.
 */
package uk.co.cyterex.premierleague.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.TwitterWrapper;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.utils.Utils;

public abstract class FootballFragment extends Fragment implements Refreshable {
    private boolean didBindMenu = false;

    public FootballFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getView still returns the old view during onDestroyView, so the tree can be walked here.
        // Unhooking the drawables lets their bitmaps be freed even if the views themselves are
        // still referenced.
        nullViewDrawablesRecursive(getView());
    }

    public void setNavBarTitle(String title, boolean center, boolean showRefresh, boolean showCompose) {
        // Titles are applied only by an attached, visible fragment, so a hidden fragment in the
        // same activity cannot overwrite the bar.
        if ((getActivity() != null) && (isAdded()) && (!isHidden())) {
            ((FootballActivity) getActivity()).setNavBarTitle(title, center, showRefresh, showCompose);
        }
    }

    public void setNavBarTitle(String title, boolean center) {
        // This overload always shows the refresh and compose buttons.
        if ((getActivity() != null) && (isAdded()) && (!isHidden())) {
            ((FootballActivity) getActivity()).setNavBarTitle(title, center, true, true);
        }
    }

    public void setNavBarTitle(int resId, boolean center, boolean showRefresh, boolean showCompose) {
        if ((getActivity() != null) && (isAdded()) && (!isHidden())) {
            ((FootballActivity) getActivity()).setNavBarTitle(getResources().getString(resId), center, showRefresh, showCompose);
        }
    }

    /**
     * Passes the resolved string to the two-argument overload, so the refresh and compose buttons
     * are shown.
     */
    public void setNavBarTitle(int resId, boolean center) {
        // getResources() needs an attached fragment, so a detached one sets nothing.
        if (isAdded()) {
            setNavBarTitle(getResources().getString(resId), center);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Enter and leave use the same screen name, so the endTimedEvent call in onPause closes
        // the timed event started here.
        if (logEnterToFlurry()) {
            FlurryAgent.logEvent(getFlurryScreenName(), true);
            Utils.log("Flurry", getFlurryScreenName() + " entered");
        }

        if ((!didBindMenu) || (getView() != null)) {
            didBindMenu = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (logEnterToFlurry()) {
            FlurryAgent.endTimedEvent(getFlurryScreenName());
            Utils.log("Flurry", getFlurryScreenName() + " left");
        }
    }

    protected abstract String getCanonicalName();

    protected abstract String getFlurryScreenName();

    protected abstract boolean logEnterToFlurry();

    protected abstract String[] getTweetInitialTextArray();

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // When the flag is set, the transition is replaced by an empty Animation with no duration,
        // so the fragment changes instantly. Otherwise the default animation, which may be null,
        // is returned.
        if (Utils.sDisableFragmentAnimations) {
            // Use a 0 duration animation for our fragment transaction
            animation = new Animation() {
            };
            animation.setDuration(0);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return animation;
    }

    /**
     * Children are cleared before their parent. A view that is not a ViewGroup throws
     * ClassCastException at the cast; that is caught, so leaf views go straight to
     * nullViewDrawable.
     */
    private void nullViewDrawablesRecursive(View view) {
        if (view != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();

                for (int index = 0; index < childCount; index++) {
                    View child = viewGroup.getChildAt(index);
                    nullViewDrawablesRecursive(child);
                }
            } catch (Exception e) {

            }

            nullViewDrawable(view);
        }
    }

    private void nullViewDrawable(View view) {
        try {
            // Each step has its own try, so a view that fails one step still has the rest cleared,
            // and the walk over the tree carries on.
            view.setBackgroundDrawable(null);
        } catch (Exception e) {
        }

        if (view instanceof ImageView) {
            try {
                ImageView imageView = (ImageView) view;
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
                imageView.setBackgroundDrawable(null);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Each helper throws ClassCastException when the activity is not a FootballActivity, and
     * NullPointerException when it is null.
     */
    protected static DataModel getDataModel(Activity act) {
        return ((FootballActivity) act).getDataModel();
    }

    protected static UserModel getUserModel(Activity act) {
        return ((FootballActivity) act).getUserModel();
    }

    protected static TwitterWrapper getTwitterWrapper(Activity act) {
        return ((FootballActivity) act).getTwitterWrapper();
    }

    /**
     * Called by the activity's refresh button just before refresh is called.
     */
    protected abstract void onRefreshButtonPressed();
}
