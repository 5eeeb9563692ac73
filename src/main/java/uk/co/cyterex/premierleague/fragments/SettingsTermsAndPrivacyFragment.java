/*
 * Shows either the terms and conditions or the privacy policy as a bundled HTML asset in a
 * disabled WebView. The choice comes from an int stored under "bundle_info_screen" in the
 * arguments. refresh runs on every resume: it re-reads the arguments, sets the matching title and
 * loads the matching asset. Any value other than INFO_TERMS selects the privacy policy.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;

public class SettingsTermsAndPrivacyFragment extends FootballFragment implements Refreshable{

	WebView webView;
	/**
	 * Used when there are no arguments at all.
	 */
	int frag_type = SettingsAboutFragment.INFO_TERMS; //Could be Terms & conditions or Privacy Policy
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readBundle();
		final View v = inflater.inflate(R.layout.lay_settings_terms_and_privacy, container, false);
		webView = (WebView) v.findViewById(R.id.setting_info_webview);
		webView.setEnabled(false);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh(getActivity(),false);
	}
	
	@Override
	public void refresh(Context context, boolean request_html) {
		// Skipped before onCreateView has inflated the view, since webView is not yet bound then.
		if(getView() != null){
			readBundle();
			setNavBarTitle(frag_type == SettingsAboutFragment.INFO_TERMS?R.string.fragment_title_settings_terms:R.string.fragment_title_settings_privacy, true, false, false);
			// For INFO_TERMS this loads terms_and_conditions.html from the app's assets folder;
			// any other value loads privacy_policy.html.
			webView.loadUrl("file:///android_asset/"+(frag_type == SettingsAboutFragment.INFO_TERMS?"terms_and_conditions.html":"privacy_policy.html"));
		}
	}
	
	private void readBundle(){
		final Bundle bun = getArguments();
		if (bun != null)
		{
			// A missing key falls back to the terms screen.
			frag_type = bun.containsKey("bundle_info_screen") ? 
					bun.getInt("bundle_info_screen") : SettingsAboutFragment.INFO_TERMS;
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected String getCanonicalName() {
		return SettingsTermsAndPrivacyFragment.class.getName();
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		return new String[]{"#BPL" };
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
		// Follows frag_type, which onCreateView has already read from the arguments.
		return frag_type == SettingsAboutFragment.INFO_TERMS? "Terms and conditions" : "Privacy Policy";
	}


}
