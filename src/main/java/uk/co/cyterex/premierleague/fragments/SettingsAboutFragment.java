/*
 * Shows the installed app version and two entries that open the terms or the privacy screen. Both
 * entries share one click listener that routes by view id and opens the same fragment class,
 * passing INFO_TERMS or INFO_PRIVACY under BUNDLE_INFO_SCREEN.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.utils.Utils;

/*screen containing a button to privacy policy and terms and application version*/

public class SettingsAboutFragment extends FootballFragment implements Refreshable {

    /**
     * Bundle key under which the chosen info screen constant is passed to the terms and privacy
     * fragment.
     */
    public static final String BUNDLE_INFO_SCREEN = "bundle_info_screen";

    /**
     * Distinguishes which of the two documents is requested; the privacy value is 1.
     */
    public static final int INFO_TERMS = 0;
    public static final int INFO_PRIVACY = 1;

    /**
     * One listener for both entries; onInfoItemClick tells them apart by view id.
     */
    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onInfoItemClick(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_settings_about, container, false);
        TextView versionTextView = (TextView) v.findViewById(R.id.settings_txt_app_version);
        try {
            // Reads the version name of this app's own package from the package manager.
            versionTextView.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup throws, this fixed version string is shown instead.
            versionTextView.setText("2.0");
        }
        v.findViewById(R.id.settings_about_terms).setOnClickListener(onItemClickListener);
        v.findViewById(R.id.settings_about_policy).setOnClickListener(onItemClickListener);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // Sets the title only once the view exists.
        if (getView() != null) {
            setNavBarTitle(R.string.fragment_title_settings_about, true, false, false);
        }
    }

    public void onInfoItemClick(View v) {
        Bundle bun = new Bundle();
        // A view id other than the two entries builds the bundle but opens nothing.
        switch (v.getId()) {
            case R.id.settings_about_terms:
                bun.putInt(BUNDLE_INFO_SCREEN, INFO_TERMS);
                Utils.setFragment(SettingsTermsAndPrivacyFragment.class, bun, true, this);
                break;
            case R.id.settings_about_policy:
                bun.putInt(BUNDLE_INFO_SCREEN, INFO_PRIVACY);
                Utils.setFragment(SettingsTermsAndPrivacyFragment.class, bun, true, this);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getCanonicalName() {
        return SettingsAboutFragment.class.getName();
    }

    @Override
    protected void onRefreshButtonPressed() {
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "About screen";
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Always offers the same fixed hashtag, regardless of screen state.
        return new String[]{"#BPL"};
    }

}
