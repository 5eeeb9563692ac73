/*
 * Runs a three-page setup wizard (team, notifications, Twitter) in a pager that cannot be swiped.
 * Next stores the current page's input in the application's UserModel through finishWizardPage and
 * then calls changePage. When there is no page after the current one, tryToCreateUser logs the
 * choices to Flurry, marks the wizard finished, starts ApiUserService's create-user action, saves
 * the user model and opens MainActivity. Twitter login comes back through onActivityResult, which
 * asks ApiUserService to log in. The service's broadcasts reach mBroadcastReceiver only while the
 * activity is resumed.
 */
package uk.co.cyterex.premierleague.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.Consts;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.fragments.WizardNotificationsFragment;
import uk.co.cyterex.premierleague.fragments.WizardSelectTeamFragment;
import uk.co.cyterex.premierleague.fragments.WizardTwitterFragment;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.ParentViewPager;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.utils.WizardTextImageWidget;

public class WizardActivity extends FootballActivity {

	/**
	 * Registered in onResume and unregistered in onPause. Only the login OK and login error
	 * actions lead to any action.
	 */
	private static final String[] INTENTS_TO_LISTEN = new String[] {
		ApiUserService.INTENT_LOGIN_OK,
		ApiUserService.INTENT_LOGIN_ERROR,
		ApiUserService.INTENT_GET_PROFILE_OK, 
		ApiUserService.INTENT_GET_PROFILE_ERROR,
		ApiUserService.INTENT_CREATE_USER_OK,
		ApiUserService.INTENT_CREATE_USER_ERROR };

	private ViewGroup pageIndicatorGroup;
	private PagerAdapter mPagerAdapter;
	private WizardTextImageWidget mButtonNext;
	private WizardTextImageWidget mButtonPrev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_activity_wizard);

		// The list order sets the page indexes that finishWizardPage switches on: 0 is the team
		// page, 1 is notifications and 2 is Twitter.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, WizardSelectTeamFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, WizardNotificationsFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, WizardTwitterFragment.class.getName()));
		
		mButtonNext=(WizardTextImageWidget) findViewById(R.id.wizard_navbar_button_next);
		mButtonNext.setRightDrawable(R.drawable.selector_wizard_topbar_btn_arrow_right);
		mButtonPrev=(WizardTextImageWidget) findViewById(R.id.wizard_navbar_button_prev);
		mButtonPrev.setLeftDrawable(R.drawable.selector_wizard_topbar_btn_arrow_left);
		mButtonPrev.setButtonText(getResources().getString(R.string.wizard_button_prev));

		pageIndicatorGroup = (ViewGroup) findViewById(R.id.page_indicator_wizard);
		
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),
				fragments);

		// Sets up page 0 at the start: its indicator button is disabled and Prev is hidden.
		setPageIndicator(0);
		setNavButton(0);
		
		mButtonPrev.setButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePage(-1);
			}
		});
		mButtonNext.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is saved before moving on, so on the last step the model is complete
				// when tryToCreateUser reads it.
				finishWizardPage();
				changePage(1);
			}
		});

		ParentViewPager pager = (ParentViewPager) findViewById(R.id.viewpager);
		// With swiping off, pages change only through changePage. Prev does not call
		// finishWizardPage, so going back keeps what was already saved.
		pager.setSwipeEnabled(false);
		pager.setChildId(R.id.widget_select_team);
		pager.setAdapter(mPagerAdapter);
		// A limit of 2 keeps every one of the three pages' fragments around, so a selection is not
		// lost when the user moves between pages.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageIndicator(position);
				setNavButton(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Utils.log("received intent " + action);

			// Goes through changePage(1) like Next but without finishWizardPage. The Twitter page
			// has nothing to copy anyway.
			if (action.equals(ApiUserService.INTENT_LOGIN_OK)) {
				changePage(1);
			} else if (action.equals(ApiUserService.INTENT_LOGIN_ERROR)) {
				// A failed login calls logoutFromTwitter, the same as a cancelled auth result in
				// onActivityResult.
				getTwitterWrapper().logoutFromTwitter(context);
			} else if (action.equals(ApiUserService.INTENT_CREATE_USER_OK)) {

			} else if (action.equals(ApiUserService.INTENT_CREATE_USER_ERROR)) {

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.registerReceiver(mBroadcastReceiver, INTENTS_TO_LISTEN, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.unregisterReceiver( mBroadcastReceiver, this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	/**
	 * The button for the current page is disabled and all the others are enabled. With three
	 * indicator children, index 1 disables child 1, and the modulo keeps an index of 3 in range by
	 * mapping it to 0.
	 */
	protected void setPageIndicator(final int currentPageIndex) {
		final int length = pageIndicatorGroup.getChildCount();
		final int position = currentPageIndex % length;

		for (int i = 0; i < length; i++) {
			if (i == position) {
				((Button) pageIndicatorGroup.getChildAt(i)).setEnabled(false);
			} else {
				((Button) pageIndicatorGroup.getChildAt(i)).setEnabled(true);
			}
		}
	}

	private void setNavButton(final int position) {
		// This is the last index, not a count. With three indicator children, position 2 shows the
		// finish label.
		final int length = pageIndicatorGroup.getChildCount()-1;
		mButtonPrev.setVisibility((position==0?View.INVISIBLE:View.VISIBLE));
		if(position==length)
			mButtonNext.setButtonText(getResources().getString(R.string.wizard_button_finish));
		else
			mButtonNext.setButtonText(getResources().getString(R.string.wizard_button_next));
	}

	/**
	 * Does the same as Next: saves the current page, then advances.
	 */
	public void teamSelected(Team team) {
		finishWizardPage();
		changePage(1);
	}

	/**
	 * -1 goes back one page; any other value advances. The limit compares against
	 * pager.getChildCount(), the page views the pager holds, not the adapter count. With three
	 * page views on page 2, 2 < 2 is false, so the wizard ends through tryToCreateUser.
	 */
	public void changePage(final int change) {
		ParentViewPager pager = (ParentViewPager) findViewById(R.id.viewpager);
		final int current_item = pager.getCurrentItem();
		if (change==-1) {
			pager.setCurrentItem(current_item - 1, true);			
		} else if (current_item < pager.getChildCount() - 1) {
			Utils.log("show dialog wizard dialog");
			pager.setCurrentItem(current_item + 1);
		} else {
			tryToCreateUser();
		}
	}

	private void tryToCreateUser() {
		
		// Each event's parameters are filled in the anonymous HashMap's initializer block.
		// NO_TEAM_SELECTED_ID is reported as "none", and only a real id is looked up for its team
		// name.
		FlurryAgent.logEvent("Wizard - Choose Team", new HashMap<String, String>() {
			
			private static final long serialVersionUID = -2407374154732618368L;
			
			{
				if(getUserModel().getFollowedTeamId() == Consts.NO_TEAM_SELECTED_ID){
					put("Team Supported ID", "none");
					put("Team Supported", "none");
				}
				else {
					put("Team Supported ID", "" + getUserModel().getFollowedTeamId());
					put("Team Supported", getDataModel().getTeam(getUserModel().getFollowedTeamId()).getName());
				}
				Utils.log("Flurry"," Wizard - Choose Team - ID " + getUserModel().getFollowedTeamId());
			}
		});
		
		FlurryAgent.logEvent("Wizard - Receive Notifications", new HashMap<String, String>() {
			
			private static final long serialVersionUID = 3899289307351982260L;
			
			{
				// "True" when the model holds at least one team notification setting, which
				// setSendNotifcations adds only for a followed team.
				put("Notifications", getUserModel().getTeamNotificationSettings().size() > 0 ? "True" : "False");
				Utils.log("Flurry","Wizard - Receive Notifications - " + get("Notifications"));
			}
		});
		
		FlurryAgent.logEvent("Wizard - Add Twitter", new HashMap<String, String>() {
			
			private static final long serialVersionUID = -2407374154732618368L;
			{
				put("TwitterID",  getUserModel().getTwitterId() + "");
				Utils.log("Flurry"," Wizard - Add Twitter - ID "+ getUserModel().getTwitterId());
			}
		});
		
		// The flag is set before finishWizardActivity calls saveState, so the saved state includes
		// it.
		getUserModel().setWizardFinished(true);
		Intent intent = new Intent(this, ApiUserService.class);
		intent.setAction(ApiUserService.INTENT_CREATE_USER);
		startService(intent);

		finishWizardActivity();
	}

	private class PagerAdapter extends FragmentPagerAdapter {
		protected final String[] CONTENT = new String[] { "Select team",
				"Notifications", "Twitter" };
		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the three titles.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Copies the current page's input into the user model. The Twitter page has nothing to copy
	 * here. The page is the one the pager shows, found by the tag FragmentPagerAdapter gives it;
	 * after a restart that is the restored fragment, not the adapter's list entry.
	 */
	private void finishWizardPage() {
		ParentViewPager pager = (ParentViewPager) findViewById(R.id.viewpager);
		final int current_item = pager.getCurrentItem();
		Fragment page = getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + current_item);

		switch (current_item) {
			case 0:
				WizardSelectTeamFragment fragmentA = (WizardSelectTeamFragment) page;
				Team currentSelectedTeam = fragmentA.getCurrentSelectedTeam();
	
				App app = (App) getApplication();
				UserModel userModel = app.getUserModel();
				// With no team chosen, NO_TEAM_SELECTED_ID is stored in place of null.
				userModel.setFollowedTeamId(currentSelectedTeam == null ? Consts.NO_TEAM_SELECTED_ID : currentSelectedTeam.getId());
				break;
			case 1:
				WizardNotificationsFragment fragmentB = (WizardNotificationsFragment) page;
				boolean isNotificationChecked = fragmentB.isNotificationChecked();
	
				setSendNotifcations(isNotificationChecked);
				break;
		}

	}

	public void finishWizardActivity() {
		App app = (App) getApplication();
		UserModel userModel = app.getUserModel();
		// The user model is saved before MainActivity starts and this activity finishes.
		userModel.saveState();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of the Twitter login screen
		if (requestCode == Consts.RESULT_TWITTER_AUTH) {

			if (resultCode == Activity.RESULT_OK) {
				// The OAuth verifier is passed on to ApiUserService under the same extra key. The
				// outcome returns as a login broadcast.
				String verifier = (String) data.getExtras().get("oauth_verifier");

				Intent intent = new Intent(this, ApiUserService.class);
				intent.setAction(ApiUserService.INTENT_LOGIN);
				intent.putExtra("oauth_verifier", verifier);
				startService(intent);
			} else {
				getTwitterWrapper().logoutFromTwitter(this);
			}
		}
	}

	@Override
	public boolean onFootballIntent(Intent intent) {
		return false;
	}

	private void setSendNotifcations(boolean is_checked) {
		App app = (App) getApplication();
		final UserModel userModel = app.getUserModel();
		// A notification entry is created only when the box is checked and a real team is
		// followed. Otherwise an empty list replaces any earlier settings, so going back and
		// unchecking clears them.
		if (is_checked && userModel.getFollowedTeamId() != null
				&& userModel.getFollowedTeamId() != Consts.NO_TEAM_SELECTED_ID) {
			userModel.setTeamNotificationSettings(new ArrayList<TeamNotification>() {

				private static final long serialVersionUID = -9039961486720989073L;
				{
					add(new TeamNotification(userModel.getFollowedTeamId()));
				}
			});
		} else {
			userModel.setTeamNotificationSettings(new ArrayList<TeamNotification>());
		}
	}
}
