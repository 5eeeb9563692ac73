/*
 * A wizard screen with a single button that starts the Twitter login. The click runs the login on
 * a new background thread. That thread checks the fragment is still attached before it fetches the
 * Twitter wrapper for the host activity. Any exception is printed and dropped. The other overrides
 * are empty or return fixed values.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.utils.Utils;

public class WizardTwitterFragment extends FootballFragment {

	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lay_wizard_twitter, container, false);
		
		//add click handler for twitter button
		v.findViewById(R.id.btn_add_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginToTwitter();
			}
		});
		
		return v;
	}

	private void loginToTwitter()
	{
		// The login runs off the UI thread, so the click handler returns at once.
		Thread twitterThread = new Thread(new Runnable() {
			public void run() {
				try {
					// A detached fragment has no activity to log in from, so the login is skipped.
					if (WizardTwitterFragment.this.isAdded()) {
						Utils.log("loginToTwitter");
						getTwitterWrapper(WizardTwitterFragment.this.getActivity()).loginToTwitter(WizardTwitterFragment.this.getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		twitterThread.start();
	}

	@Override
	public void refresh(Context context, boolean request_html) {
	}

	@Override
	protected String getCanonicalName() {
		return WizardTwitterFragment.class.getCanonicalName();
	}

	@Override
	protected void onRefreshButtonPressed() {
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		return null;
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		return "Wizard - Twitter";
	}
}
