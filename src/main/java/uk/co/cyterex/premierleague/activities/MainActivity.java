/*
 * Hosts every screen as a fragment in one container, with a left sliding menu whose buttons switch
 * screens. HomeFragment is added in onCreate without a back-stack entry and stays as the root.
 * setFragment and setFragmentWithTarget push each new screen on the back stack under its class
 * name and hide the previous one; the root is hidden and paused rather than removed, as tracked by
 * mFirstFragmentIsHidden. popStack trims the stack by mode, and onBackPressed pops and reshows
 * screens. Twitter sign-in results and push-notification match ids are passed on to ApiUserService
 * and the fixtures screen.
 */
package uk.co.cyterex.premierleague.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.holoeverywhere.app.AlertDialog;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.SlidingMenuActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.Consts;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.core.TopBarActivity;
import uk.co.cyterex.premierleague.fragments.BrowserFragment;
import uk.co.cyterex.premierleague.fragments.HomeFragment;
import uk.co.cyterex.premierleague.fragments.LeagueTableFragment;
import uk.co.cyterex.premierleague.fragments.MatchFragment;
import uk.co.cyterex.premierleague.fragments.MatchPredictionFragment;
import uk.co.cyterex.premierleague.fragments.MenuFixturesFragment;
import uk.co.cyterex.premierleague.fragments.MenuResultsFragment;
import uk.co.cyterex.premierleague.fragments.SelectTeamFragment;
import uk.co.cyterex.premierleague.fragments.SettingsFragment;
import uk.co.cyterex.premierleague.fragments.SettingsPickTeamFragment;
import uk.co.cyterex.premierleague.fragments.StatisticsGroupsFragment;
import uk.co.cyterex.premierleague.fragments.TeamFragment;
import uk.co.cyterex.premierleague.gcm.CommonUtilities;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.SettingsPopupWindow;
import uk.co.cyterex.premierleague.utils.Utils;

public class MainActivity extends FootballActivity implements SlidingMenuActivity,
        TopBarActivity {
	/**
	 * Int extra carrying a push notification's match id; onStart consumes it and opens the
	 * fixtures screen with it.
	 */
	public static final String EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID = MainActivity.class.getCanonicalName() + "push_match_id";
	
	/**
	 * Stack modes for setFragment. Clear-whole-stack goes back to an existing entry for the class,
	 * or to the root if there is none. Add-to-stack only pushes. Clear-top removes the class's
	 * entry and everything above it, if present, before pushing.
	 */
	public static final int MODE_CLEAR_WHOLE_STACK = 0;
	public static final int MODE_ADD_TO_STACK = 1;
	public static final int MODE_CLEAR_TOP = 2;

	public static final ArrayList<Class<?>> listReactsToEdgeFragments = new ArrayList<Class<?>>(Arrays.asList(
			TeamFragment.class,
			HomeFragment.class,
			MatchFragment.class,
			BrowserFragment.class,
			MenuFixturesFragment.class,
			MenuResultsFragment.class,
			SettingsPickTeamFragment.class,
			SelectTeamFragment.class,
			StatisticsGroupsFragment.class, 
			MatchPredictionFragment.class));
	
	public static final ArrayList<Class<?>> listBlockMenuReaction = new ArrayList<Class<?>>(Arrays.asList(
			SelectTeamFragment.class, 
			SettingsPickTeamFragment.class));

	FragmentManager fragmentManager;
	Fragment currentFragment;
	/**
	 * The root HomeFragment; it has no back-stack entry, so pops can reveal it but never remove
	 * it.
	 */
	Fragment firstFragment;
	SlidingMenu menu;
	SettingsPopupWindow mSettingsPopup;
	
	/**
	 * Set while the root is hidden by hideFirstFragment and cleared by showFirstFragment.
	 */
	private boolean mFirstFragmentIsHidden = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_activity_main);

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
		        .beginTransaction();
		currentFragment = new HomeFragment();
		firstFragment = currentFragment;
		// Committed without addToBackStack, so a back-stack count of zero means only the root is
		// left.
		fragmentTransaction.add(R.id.fragment_container, currentFragment);
		fragmentTransaction.commit();

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// With touch mode none the menu never opens by swiping; it opens only through calls such
		// as toggleMenu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setFadeDegree(0.35f);
		// The content stays visible 55 dp wide beside the open menu; the popup sizing below reuses
		// the same 55 dp.
		menu.setBehindOffset((int) (55 * Utils.getDensity(this)));
		menu.setShadowWidth(8);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sliding_menu);
		menu.setOnOpenedListener(new OnOpenedListener() {
			
			@Override
			public void onOpened() {
				App app = (App) getApplication();
				if (app.getAppPreferences().shoudShowSettingsPopup()) {
					// Example at 1080 px wide and density 3: the offset is 165 and width is 915.
					// popWidth is (int)(993.6 - 165) = 828. The popup starts (915 - 828) / 2 = 43
					// px from the left, centred in the menu area, and sits 0.82 of the settings
					// button's height above the bottom.
					int width = Utils.getScreenWidth(MainActivity.this) - (int) (55 * Utils.getDensity(MainActivity.this));
					int popWidth = (int) (Utils.getScreenWidth(MainActivity.this) * 0.92f - (int) (55 * Utils.getDensity(MainActivity.this)));
					View settingsmenuitem =  menu.findViewById(R.id.btn_menu_settings);
					int bootomMargin = settingsmenuitem.getHeight();
					
					mSettingsPopup = new SettingsPopupWindow(MainActivity.this, R.layout.lay_popup_settings, popWidth, LayoutParams.WRAP_CONTENT, false);
					mSettingsPopup.showAtLocation(Gravity.BOTTOM | Gravity.LEFT,  (width - popWidth) / 2, (int)(bootomMargin * 0.82f));
				}
			}
		});
		
		 menu.setOnCloseListener(new OnCloseListener() {
			
			@Override
			public void onClose() {
				// The popup exists only once the menu has opened with the preference set.
				if (mSettingsPopup != null) {
					mSettingsPopup.dissmis();
				}
			}
		});

		setMenuCallbacks();
		setReactsToEdge();
		setupTopBarCallbacks(null);
		// GCMIntentService.onRegistered sends a new push id to the server.
		GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Outcome of the Twitter sign-in screen: on success its oauth_verifier extra is forwarded
		// to ApiUserService for login; any other result logs out of Twitter.
		if (requestCode == Consts.RESULT_TWITTER_AUTH) {
			if (resultCode == Activity.RESULT_OK) {
				String oauthVerifier = (String) data.getExtras().get("oauth_verifier");

				Intent intent = new Intent(this, ApiUserService.class);
				intent.setAction(ApiUserService.INTENT_LOGIN);
				intent.putExtra("oauth_verifier", oauthVerifier);
				startService(intent);
			} else {
				getTwitterWrapper().logoutFromTwitter(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// A push-opened launch carries the match id. The stack is cleared to the fixtures screen,
		// which receives it as MatchFragment.MATCH_ID, and the menu closes after 200 ms.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID)) {
			int matchId = getIntent().getExtras().getInt(EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID);
			getIntent().getExtras().remove(EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID);
			
			Bundle bun = new Bundle();
			bun.putInt(MatchFragment.MATCH_ID, matchId);
			setFragment(MenuFixturesFragment.class, bun, MainActivity.MODE_CLEAR_WHOLE_STACK, 400);
			
			showContentDelayed(200);	
			
			// Swapping in an empty intent keeps the same match from reopening on a later onStart.
			setIntent(new Intent());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pops down through the entry named after the root's class, if any; the root itself has no
		// entry, so it stays.
		fragmentManager.popBackStackImmediate(firstFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks for an entry named after c from the top of the stack, then pops by mode, with
	 * Utils.sDisableFragmentAnimations set for the duration. Example with stack [Fixtures, Match]
	 * and c = Fixtures: clear-whole-stack pops Match and keeps Fixtures on top, and clear-top pops
	 * both. With c absent, clear-whole-stack pops back to the root and clear-top does nothing.
	 * Add-to-stack never pops.
	 */
	private void popStack(Class<?> c, int mode) {
		Utils.sDisableFragmentAnimations = true;
		boolean popupto = false;
		if (c != null) {
			for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
				FragmentManager.BackStackEntry f = fragmentManager.getBackStackEntryAt(i);
				if (f.getName().equals(c.getName())) {
					popupto = true;
					break;
				}
			}
		}
		
		if (mode == MODE_CLEAR_WHOLE_STACK) {
			if (popupto) {
				fragmentManager.popBackStackImmediate(c.getName(), 0);
			} else {
				fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		if (mode == MODE_CLEAR_TOP) {
			if (popupto) {
				fragmentManager.popBackStackImmediate(c.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		// The top screen changed, so the field is re-read for the caller's checks after popStack.
		currentFragment = getCurrentFragment();
		setReactsToEdge();
		Utils.sDisableFragmentAnimations = false;
	}
	
	/**
	 * Set fragment from other fragment with resultCode
	 * @param c
	 * @param bundle
	 * @param mode
	 * @param delay
	 * @param cTarget
	 * @param requestCode
	 */
	public void setFragmentWithTarget(Class<?> c, Bundle bundle, int mode,
            int delay, Fragment cTarget, int requestCode) {
		// Follows the same steps as setFragment; the only difference is that the new instance gets
		// cTarget and requestCode as its target, so it can hand a result back to cTarget.
		currentFragment = getCurrentFragment();

        if (mode == MODE_CLEAR_WHOLE_STACK) {
			if (currentFragment != null && currentFragment.getClass() == c) {
				setReactsToEdge();
				return;
			}
			
			popStack(c, mode);
			
			if (currentFragment.getClass() == c) {
				resumeShownFragment(currentFragment);
				setReactsToEdge();
				return;
			}
        } else if (mode == MODE_CLEAR_TOP) {
            popStack(c, mode);
        }

        try {
            hideFirstFragment(currentFragment);

            Fragment instance = (Fragment) c.newInstance();
			instance.setTargetFragment(cTarget, requestCode);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out, android.R.anim.fade_in,
                    android.R.anim.fade_out);

            instance.setArguments(bundle);
            ft.add(R.id.fragment_container, instance);
            ft.addToBackStack(c.getName());
            Utils.log("adding %s to backstack", c.getName());

            if (currentFragment != null && currentFragment != firstFragment) {
                ft.hide(currentFragment);
            }
            ft.commit();
            currentFragment = instance;

        } catch (InstantiationException e) {
            Utils.log("Failed setting fragment %s", c.getName());
        } catch (IllegalAccessException e) {
            Utils.log("Failed setting fragment %s", c.getName());
        }
		setReactsToEdge();
	}

	/**
	 * Opens a new instance of c with bundle as its arguments, pushed on the back stack under c's
	 * class name. In clear-whole-stack mode, a request for the screen already shown only resets
	 * the menu touch mode. A screen of class c found deeper is popped back to and resumed rather
	 * than recreated. Clear-top first drops c's entry and all above it.
	 */
	public void setFragment(Class<?> c, Bundle bundle, int mode, int delay) {
		currentFragment = getCurrentFragment();

		if (mode == MODE_CLEAR_WHOLE_STACK) {
			if (currentFragment != null && currentFragment.getClass() == c) {
				setReactsToEdge();
				return;
			}
			
			popStack(c, mode);
			
			// popStack has just reset currentFragment to the new top. Example: choosing Home from
			// the menu pops every entry and leaves the root HomeFragment on top, so it is reshown
			// instead of adding a second one.
			if (currentFragment.getClass() == c) {
				resumeShownFragment(currentFragment);
				setReactsToEdge();
				return;
			}
		} else if (mode == MODE_CLEAR_TOP) {
			popStack(c, mode);
		}

		try {
			// A root being left is hidden and paused in its own transaction, not in ft.
			hideFirstFragment(currentFragment);

			// c needs an accessible no-argument constructor; if creation fails the error is only
			// logged and nothing is pushed.
			Fragment instance = (Fragment) c.newInstance();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
			        android.R.anim.fade_out, android.R.anim.fade_in,
			        android.R.anim.fade_out);

			instance.setArguments(bundle);
			ft.add(R.id.fragment_container, instance);
			ft.addToBackStack(c.getName());
			Utils.log("adding %s to backstack", c.getName());

			// The root was already hidden above. Other screens are hidden, not removed, so back
			// reverses this transaction, removing the new screen and showing the old one again.
			if (currentFragment != null && currentFragment != firstFragment) {
				ft.hide(currentFragment);
			}
			ft.commit();
			currentFragment = instance;

		} catch (InstantiationException e) {
			Utils.log("Failed setting fragment %s", c.getName());
		} catch (IllegalAccessException e) {
			Utils.log("Failed setting fragment %s", c.getName());
		}
		setReactsToEdge();
	}

	/**
	 * Keeps the menu closed to swipes after each navigation.
	 */
	private void setReactsToEdge() {
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Topmost fragment added to the container, which is the root once the back stack is empty.
	 */
	public Fragment getCurrentFragment() {
		return fragmentManager.findFragmentById(R.id.fragment_container);
	}

	public void setMenuReactsToEdge(boolean edge_only) {
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in priority order: an open menu closes, settings delete mode ends, at
		// the root a quit prompt appears, and otherwise one entry is popped.
		if (menu.isMenuShowing()) {
			menu.toggle();
		} else {
			if (getNavbarMode() == NAVBAR_MODE_SETTINGS_DELETE_ITEMS) {
				// Leaving delete mode also tells the settings screen to hide its delete controls;
				// errors there are only printed.
				setNavbarMode(NAVBAR_MODE_DEFAULT, null);
				try {
					if (getCurrentFragment() instanceof SettingsFragment) {
						((SettingsFragment) getCurrentFragment())
						        .hideDeleteMode(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// An empty back stack means the root is showing, so quitting needs confirmation.
				if(fragmentManager.getBackStackEntryCount() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
					// set title
					alertDialogBuilder.setTitle("Do You really want to quit?");
	 
					// set dialog message
					alertDialogBuilder
						.setMessage("Click Yes to exit.")
						.setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								try {
									// With no entries to pop, the default back handling finishes
									// the activity; a runtime exception from it is printed and
									// swallowed.
									MainActivity.super.onBackPressed();
								} catch (RuntimeException e){
									e.printStackTrace();
								}
							}
						  })
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
	 
						alertDialogBuilder.create().show();
				}else {
					super.onBackPressed();
				}
				// Back may reveal the hidden root, so it is shown again.
				currentFragment = getCurrentFragment();
				resumeShownFragment(currentFragment);
				Utils.log(currentFragment.getClass().getName());
				setReactsToEdge();
			}
		}
	}

	private void showContentDelayed(int delay) {
		// Posts menu.showContent to the calling thread's looper so the menu closes delay ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				menu.showContent();
			}
		}, delay);
	}

	public void toggleMenu() {
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			menu.showMenu();
		}
	}

	/**
	 * Shows the first fragment again if it is hidden.
	 * 
	 * @param currentFragment
	 *            The current fragment
	 * @return true if the fragment has been re-shown
	 */
	public boolean showFirstFragment(Fragment currentFragment) {
		boolean shown = false;
		// Only the root qualifies; for any other fragment this returns false and changes nothing.
		if (currentFragment == firstFragment && mFirstFragmentIsHidden) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.show(firstFragment);
			ft.setCustomAnimations(android.R.anim.fade_in,
			        android.R.anim.fade_out, android.R.anim.fade_in,
			        android.R.anim.fade_out);
			ft.commit();
			mFirstFragmentIsHidden = false;
			shown = true;
		}
		return shown;
	}

	/**
	 * Resumes the screen that is current again, showing the root if it was hidden. For the root,
	 * onResume balances the onPause that hideFirstFragment called directly; any other screen was
	 * only hidden and is still resumed, so it is paused first and resumed once.
	 */
	private void resumeShownFragment(Fragment currentFragment) {
		if (!showFirstFragment(currentFragment)) {
			currentFragment.onPause();
		}
		currentFragment.onResume();
	}

	/**
	 * Hides the first fragment on the stack.
	 * 
	 * @param currentFragment
	 *            The current fragment
	 * @return true if the fragment has been hidden
	 */
	public boolean hideFirstFragment(Fragment currentFragment) {
		boolean hidden = true;
		if (currentFragment == firstFragment && !mFirstFragmentIsHidden) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
			        android.R.anim.fade_out, android.R.anim.fade_in,
			        android.R.anim.fade_out);

			ft.hide(firstFragment);
			// hide leaves the fragment resumed, so the pause is called here directly.
			firstFragment.onPause();
			ft.commit();
			mFirstFragmentIsHidden = true;
		} else {
			// For any other fragment, or a root already hidden, nothing is done and false is
			// returned.
			hidden = false;
		}
		return hidden;
	}

	/**
	 * Each menu button opens its screen in clear-whole-stack mode, so a screen already open deeper
	 * in the stack is returned to rather than duplicated. The menu then closes after 200 ms.
	 */
	private void setMenuCallbacks() {
		findViewById(R.id.btn_menu_header).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(HomeFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_fixtures).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(MenuFixturesFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_results).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(MenuResultsFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_league_table).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
						setFragment(LeagueTableFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_stats).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(StatisticsGroupsFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_settings).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(SettingsFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
		findViewById(R.id.btn_menu_teams).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        setFragment(SelectTeamFragment.class, null, MODE_CLEAR_WHOLE_STACK, 400);
				        showContentDelayed(200);
			        }
		        });
	}

	@Override
	protected void onResumeFragments() {
	    super.onResumeFragments();
	}

	public void teamSelected(Team team) {}

	@Override
	public boolean onFootballIntent(Intent intent) {
		boolean handled = true;
		Utils.log("Intent received:  " + intent.getAction());
		if (intent.getAction() == null) {
			handled = false;
		} else {
			String action = intent.getAction();
			if (action.equals("uk.co.cyterex.premierleague.services.MigrateService.NO_NEW_DATA")) {
				Utils.log("No new data available, omitting.");
			} else if (action.equals("uk.co.cyterex.premierleague.services.MigrateService.NEW_DATA")) {
				Utils.log("New data available, refresh view.");
				Fragment currentFragment = getCurrentFragment();
				if (currentFragment instanceof Refreshable) {
					((Refreshable) currentFragment).refresh(this, true);
				}
			}
		}
		return handled;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
	}

}
