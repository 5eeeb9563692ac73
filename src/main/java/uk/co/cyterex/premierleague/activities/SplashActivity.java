/*
 * Shows the splash layout and holds it until the shared data model has a nonzero current version
 * and at least MIN_SPLASH_TIME has passed since onCreate. Then it opens either the setup wizard or
 * the main screen and finishes itself. onResume starts the launch at once or posts it to the
 * Handler, and onPause cancels a launch that is still pending. startNextActivity reads the
 * match-id extra from the latest intent, which onNewIntent keeps current.
 */
package uk.co.cyterex.premierleague.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.flurry.android.FlurryAgent;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.utils.Utils;

public class SplashActivity extends FootballActivity {
	
	/**
	 * Minimum splash display time in milliseconds, measured from startedAt.
	 */
	final int MIN_SPLASH_TIME = 2000;
	long startedAt;
	final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_splash);
		
		FlurryAgent.setUseHttps(true);
		
		startedAt = System.currentTimeMillis();
		
		FlurryAgent.logEvent("SplashScreen");
	    Utils.log("Flurry", "SplashScreen");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		App app = (App) getApplication();
		
		// While the version is 0 nothing is scheduled, so the splash stays up until a later resume
		// finds data.
		if (app.getDataModel().getCurrentVersion() != 0) {
			if (System.currentTimeMillis() > startedAt + MIN_SPLASH_TIME) {
				startNextActivity();
			}
			else {
				// The delay is the full MIN_SPLASH_TIME from now, not the time left. For example,
				// a resume 500 ms after onCreate launches about 2500 ms after onCreate.
				mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                startNextActivity();
		            }
		        }, MIN_SPLASH_TIME);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A launch still waiting is dropped; the next resume posts it again.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onFootballIntent(Intent intent) {
		return false;
	}

	private void startNextActivity() {
		
		App app = (App) getApplication();
		
		Intent nextIntent;
		
		// A user model with nothing in it goes to the wizard. The push match id is forwarded only
		// on the MainActivity path.
		if (app.getUserModel().isEmpty())
			nextIntent = new Intent(this, WizardActivity.class);
		else {
			nextIntent = new Intent(this, MainActivity.class);
			
			if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID)) {
				int matchId = getIntent().getExtras().getInt(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID);
				getIntent().getExtras().remove(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID);
				nextIntent.putExtra(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID, matchId);
			}
			
		}
		startActivity(nextIntent);
		
		finish();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes startNextActivity read the newest launch extras.
		setIntent(intent);
	}
	
}
