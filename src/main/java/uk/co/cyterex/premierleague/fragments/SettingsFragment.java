/*
 * Shows and edits the user's settings: the followed team, the teams with notifications, the linked
 * Twitter account, and links to report an issue, rate the app and open an about page. Each refresh
 * reads the user and data models and rebuilds three sections of the inflated layout. A login
 * broadcast received while resumed also triggers a refresh. Long-pressing a notification row puts
 * the activity's navbar into a delete mode, where rows toggle checkboxes and the navbar's cancel
 * or confirm ends the mode. On pause the user model is saved and sent through ApiUserService.
 */
package uk.co.cyterex.premierleague.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.Consts;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class SettingsFragment extends FootballFragment implements Refreshable {

	/**
	 * Request code used by both openPickTeam and openAddAnotherTeam, so onActivityResult cannot
	 * tell the two picks apart by code alone.
	 */
	public static final int PICK_TEAM_REQUEST = 1;

	/**
	 * The receiver is registered for this single action only, the login success broadcast.
	 */
	private static final String[] USER_UPDATE_INTENTS = new String[]{
			ApiUserService.INTENT_LOGIN_OK};
	/**
	 * Positions in the items array of twitterShowDialog; they must follow its order, blocked users
	 * first and log out second.
	 */
	public static final int TWITTER_ITEM_VIEW_BLOCKED = 0;
	public static final int TWITTER_ITEM_LOG_OUT = 1;
	/**
	 * Keeps registration paired, so onResume registers at most once and onPause unregisters only
	 * what was registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * On a login success broadcast, logs the Twitter id to Flurry and refreshes so the account
	 * section shows the new avatar and name. The isAdded check keeps getActivity() from being used
	 * while detached.
	 */
	private BroadcastReceiver mUserUpdateBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action != null && action.equals(ApiUserService.INTENT_LOGIN_OK)
					&& isAdded()) {

				FlurryAgent.logEvent("Settings - Add Twitter",
						new HashMap<String, String>() {
							private static final long serialVersionUID = -2407374154732618368L;
							{
								// Concatenating with the empty string turns the id into a String;
								// a null id becomes the text "null".
								put("TwitterID", ""
										+ SettingsFragment.getUserModel(
												getActivity()).getTwitterId());
								Utils.log("Flurry", " Settings - Add Twitter - ID "
										+ SettingsFragment.getUserModel(
												getActivity()).getTwitterId());
							}
						});
				refresh(getActivity(), false);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lay_settings, container, false);
		setupClickListeners(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!receiverRegistered) {
			Utils.registerReceiver(mUserUpdateBroadcastReceiver,
					USER_UPDATE_INTENTS, getActivity());
			receiverRegistered = true;
		}

		// Refreshing on every resume picks up changes made in the pick-team or blocked-users
		// screens before returning here.
		refresh(getActivity(), false);
	}

	@Override
	public void refresh(Context context, boolean request_html) {

		// There is no view before onCreateView or after it is destroyed, and every section refresh
		// below calls getView().
		if (getView() == null) {
			return;
		}

		setNavBarTitle(R.string.fragment_title_settings, true, false, false);
		refreshCurrentTeam();
		refreshManageNotifications();
		refreshManageTwitterAccount();
	}

	private void refreshCurrentTeam() {
		if (!isAdded()) return;

		// A value of -1 means no followed team; the else branch then shows the badge cache's -1
		// entry and the league header text.
		int followedTeam = getUserModel(getActivity()).getFollowedTeamId();

		if (followedTeam != -1) {
			Team team = getDataModel(getActivity()).getTeam(followedTeam);

			ImageView teamBagdeView = (ImageView) getView().findViewById(
					R.id.settings_img_current_team);
			Utils.setTeamImage(teamBagdeView, team);

			RobotoTV txt = (RobotoTV) getView().findViewById(
					R.id.settings_txt_current_team);
			txt.setText(team.getName());
		} else {

			ImageView imgBadge = (ImageView) getView().findViewById(
					R.id.settings_img_current_team);
			imgBadge.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(-1));
			RobotoTV txt = (RobotoTV) getView().findViewById(
					R.id.settings_txt_current_team);
			txt.setText(R.string.header_bpl);
		}
	}

	private void refreshManageNotifications() {
		if (!isAdded()) return;

		ViewGroup vg = (ViewGroup) getView().findViewById(
				R.id.settings_manage_notifications_container);
		// Rows are rebuilt from scratch on each refresh, so repeated refreshes never duplicate
		// them, and none of the new rows is checked.
		vg.removeAllViews();
		checked_items = 0;

		List<TeamNotification> teamNotifications = getUserModel(getActivity())
				.getTeamNotificationSettings();

		DataModel dataModel = getDataModel(getActivity());

		if (teamNotifications != null) {
			// Each notification's team id is resolved through the data model, giving one row per
			// list entry in list order.
			for (int i = 0; i < teamNotifications.size(); i++) {
				Team team = dataModel.getTeam(teamNotifications.get(i)
						.getTeamId());
				addExtraTeam(team, vg);
			}
		}
	}

	private void refreshManageTwitterAccount() {
		if (!isAdded()) return;

		UserModel userModel = getUserModel(getActivity());
		ImageView twitterAvatarView = (ImageView) getView().findViewById(
				R.id.settings_twitter_avatar);

		if (userModel.getTwitterId() != null) {

			Utils.setImageUrl(twitterAvatarView,
					userModel.getTwitterAvatarUrl());

			RobotoTV t = (RobotoTV) getView().findViewById(
					R.id.settings_twitter_nickname);
			t.setText(userModel.getTwitterUserName());
		} else {
			RobotoTV t = (RobotoTV) getView().findViewById(
					R.id.settings_twitter_nickname);
			t.setText(R.string.settings_manage_accounts_add_my_twitter_msg);
			twitterAvatarView.setImageResource(R.drawable.settings_add);
		}
	}

	/**
	 * Builds one notification row and appends it to vg. The row's tag carries the team id that
	 * hideDeleteMode later reads to know which notification to remove.
	 */
	private void addExtraTeam(Team team, ViewGroup vg) {
		ViewGroup newVg = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.row_settings_additional_team, null);

		CheckBox cb = (CheckBox) newVg
				.findViewById(R.id.settings_team_checkbox);
		cb.setOnCheckedChangeListener(onCheckboxCheckListener);

		// Enters delete mode only if the navbar is not already in it, handing the navbar
		// onActionMenuClickListener for its cancel and confirm buttons.
		newVg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				int navbar_mode = ((MainActivity) getActivity())
						.getNavbarMode();

				// navbar mode 1 is the settings delete mode
				if (navbar_mode != FootballActivity.NAVBAR_MODE_SETTINGS_DELETE_ITEMS) {
					((MainActivity) getActivity()).setNavbarMode(
							FootballActivity.NAVBAR_MODE_SETTINGS_DELETE_ITEMS,
							onActionMenuClickListener);
					showDeleteMode();
				}

				// Returning false leaves the long press unconsumed, so the click is still
				// delivered on release; since the mode is now delete mode, that click toggles this
				// row's checkbox.
				return false;
			}
		});

		// Outside delete mode a tap on a row does nothing. Inside it, toggling the checkbox fires
		// onCheckboxCheckListener, which keeps the navbar count in step.
		newVg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int navbar_mode = ((MainActivity) getActivity())
						.getNavbarMode();

				if (navbar_mode == FootballActivity.NAVBAR_MODE_SETTINGS_DELETE_ITEMS) {
					CheckBox cb = (CheckBox) v
							.findViewById(R.id.settings_team_checkbox);
					cb.setChecked(!cb.isChecked());
				}
			}
		});

		// The id is autoboxed to an Integer, which hideDeleteMode casts back.
		newVg.setTag(team.getId());

		Utils.setTeamImage((ImageView) newVg
				.findViewById(R.id.settings_team_badge), team);
		RobotoTV tv = (RobotoTV) newVg.findViewById(R.id.setting_team_name);
		tv.setText(team.getName());

		vg.addView(newVg);
	}

	/**
	 * Makes the checkbox visible in every current row; hideDeleteMode sets them back to GONE.
	 */
	private void showDeleteMode() {
		ViewGroup notificationsContainer = (ViewGroup) getView().findViewById(
				R.id.settings_manage_notifications_container);
		for (int i = 0; i < notificationsContainer.getChildCount(); i++) {
			View rowNotificationTeam = notificationsContainer.getChildAt(i);
			((CheckBox) rowNotificationTeam
					.findViewById(R.id.settings_team_checkbox))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Walks every row; with removeItems true, each checked row's team notification is removed from
	 * the user model. Every box is then unchecked and hidden. Unchecking fires the checkbox
	 * listener only for boxes that change, so with two checked rows the count goes 2, 1, 0.
	 */
	public void hideDeleteMode(boolean removeItems) {
		ViewGroup notificationsContainer = (ViewGroup) getView().findViewById(
				R.id.settings_manage_notifications_container);
		for (int i = 0; i < notificationsContainer.getChildCount(); i++) {
			View rowNotificationTeam = notificationsContainer.getChildAt(i);

			CheckBox cb = (CheckBox) rowNotificationTeam
					.findViewById(R.id.settings_team_checkbox);
			if (removeItems && cb.isChecked()) {
				removeTeamNotification((Integer) rowNotificationTeam.getTag());
			}

			cb.setChecked(false);
			cb.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans from the end and stops at the first match, so only the last entry with this team id is
	 * removed, and the list is written back to the user model. Nothing happens if detached or if
	 * the list is null. The server only hears of the change when sendDataToServer runs in onPause.
	 */
	public void removeTeamNotification(int teamId) {
		if (!isAdded()) return;

		List<TeamNotification> listTeamNotifications = getUserModel(
				getActivity()).getTeamNotificationSettings();

		if (listTeamNotifications != null) {
			for (int i = listTeamNotifications.size() - 1; i >= 0; i--) {
				if (listTeamNotifications.get(i).getTeamId() == teamId) {
					listTeamNotifications.remove(i);
					getUserModel(getActivity()).setTeamNotificationSettings(
							listTeamNotifications);
					return;
				}
			}
		}
	}

	/**
	 * Number of row checkboxes currently checked; reset to zero when the rows are rebuilt and
	 * shown in the navbar on every change.
	 */
	int checked_items = 0;

	CompoundButton.OnCheckedChangeListener onCheckboxCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {

			if (isChecked) {
				checked_items++;
			} else {
				checked_items--;
			}

			((MainActivity) getActivity())
					.setNavbarSettingsItems(checked_items);
		}
	};

	Button btnFollow;
	ViewGroup btnBlockUser;
	View shadowBtn;

	/**
	 * Receives the navbar's delete-mode buttons: cancel hides the mode without removing, confirm
	 * removes the checked teams. Either way, as well as any other id, the default navbar is
	 * restored and the screen refreshed, so removed teams disappear from the list.
	 */
	View.OnClickListener onActionMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.navbar_mode_settings_delete_mode_cancel:
					hideDeleteMode(false);
					break;

				case R.id.navbar_mode_settings_delete_mode_confirm:
					hideDeleteMode(true);
					break;

				default:
					break;
			}
			((MainActivity) getActivity()).setNavbarMode(
					FootballActivity.NAVBAR_MODE_DEFAULT, null);
			refresh(getActivity(), false);
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(mUserUpdateBroadcastReceiver);
			receiverRegistered = false;
		}

		((MainActivity) getActivity()).setNavbarMode(
				FootballActivity.NAVBAR_MODE_DEFAULT, null);

		// Sending on every pause means edits made here, such as notification removals, are pushed
		// when the screen is left or backgrounded.
		sendDataToServer();
	}

	/**
	 * Saves the user model locally first, then starts ApiUserService with the update-user action.
	 */
	public void sendDataToServer() {
		getUserModel(getActivity()).saveState();

		// Using the Android Service to send data to server
		Intent intent = new Intent(getActivity(), ApiUserService.class);
		intent.setAction(ApiUserService.INTENT_UPDATE_USER);
		getActivity().startService(intent);
	}

	/**
	 * All six buttons share one listener that ignores clicks while the navbar is in delete mode,
	 * so no navigation starts in the middle of a selection.
	 */
	private void setupClickListeners(View viewGroup) {

		View.OnClickListener onButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int navbar_mode = ((MainActivity) getActivity())
						.getNavbarMode();

				if (navbar_mode != FootballActivity.NAVBAR_MODE_SETTINGS_DELETE_ITEMS) {

					switch (v.getId()) {
						case R.id.settings_btn_pick_team:
							openPickTeam();
							break;

						case R.id.settings_btn_add_another_team:
							openAddAnotherTeam();
							break;

						case R.id.settings_twitter_btn_add_account:
							openTwitterMenu();
							break;

						case R.id.settings_btn_report_issue:
							sendEmail(getActivity());
							break;

						case R.id.settings_btn_rate_this_app:
							showAppInMarket(getActivity());
							break;

						case R.id.settings_btn_about:
							openAboutFragment();
							break;

						default:
							break;
					}
				}
			}
		};

		viewGroup.findViewById(R.id.settings_btn_pick_team).setOnClickListener(
				onButtonClickListener);
		viewGroup.findViewById(R.id.settings_btn_add_another_team)
				.setOnClickListener(onButtonClickListener);
		viewGroup.findViewById(R.id.settings_twitter_btn_add_account)
				.setOnClickListener(onButtonClickListener);
		viewGroup.findViewById(R.id.settings_btn_report_issue)
				.setOnClickListener(onButtonClickListener);
		viewGroup.findViewById(R.id.settings_btn_rate_this_app)
				.setOnClickListener(onButtonClickListener);
		viewGroup.findViewById(R.id.settings_btn_about).setOnClickListener(
				onButtonClickListener);
	}

	public void openAboutFragment() {
		Utils.setFragment(SettingsAboutFragment.class, null, true, this);
	}

	/**
	 * A non-null Twitter id means an account is linked, so the options dialog is shown; otherwise
	 * a login starts.
	 */
	public void openTwitterMenu() {

		if (!isAdded()) return;

		if (getUserModel(getActivity()).getTwitterId() != null) {
			twitterShowDialog();
		} else {
			twitterLogin();
		}
	}

	/**
	 * The item index chosen maps onto the TWITTER_ITEM_ constants. After logout the account
	 * section is refreshed at once, so the add-account prompt replaces the old name and avatar.
	 */
	private void twitterShowDialog() {

		final CharSequence[] items = {"View blocked users", "Log out"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose action");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
					case TWITTER_ITEM_VIEW_BLOCKED:
						twitterShowBlockedUsers();
						break;
					case TWITTER_ITEM_LOG_OUT:
						twitterLogout();
						refreshManageTwitterAccount();
						break;
					default:
						break;
				}

				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Login runs on a new thread, and any exception is printed and swallowed. The account section
	 * is updated by the login broadcast receiver or by the next refresh in onResume.
	 */
	private void twitterLogin() {
		Thread twitterThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isAdded()) return;

					Utils.log("loginToTwitter");
					SettingsFragment
							.getTwitterWrapper(getActivity())
							.loginToTwitter(getActivity());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		twitterThread.start();
	}

	private void twitterLogout() {
		if (!isAdded()) return;

		getTwitterWrapper(getActivity()).logoutFromTwitter(getActivity());
	}

	private void twitterShowBlockedUsers() {
		Utils.setFragment(BlockedUsersFragment.class, null, true, this);
	}

	/**
	 * Opens the team picker for the followed team with this fragment as target, so the result
	 * comes back to onActivityResult under PICK_TEAM_REQUEST.
	 */
	public void openPickTeam() {
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_team_pick_request_type",
				SettingsPickTeamFragment.PICK_REQUEST_FOLLOWED_TEAM);

		((MainActivity) getActivity()).setFragmentWithTarget(
				SettingsPickTeamFragment.class, bundle, MainActivity.MODE_ADD_TO_STACK,
				0, this, PICK_TEAM_REQUEST);
	}

	/**
	 * Same picker and request code as openPickTeam; only the request type in the bundle differs,
	 * asking for a notification team.
	 */
	public void openAddAnotherTeam() {
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_team_pick_request_type",
				SettingsPickTeamFragment.PICK_REQUEST_NOTIFICATION_TEAM);

		((MainActivity) getActivity()).setFragmentWithTarget(
				SettingsPickTeamFragment.class, bundle, MainActivity.MODE_ADD_TO_STACK,
				0, this, PICK_TEAM_REQUEST);

	}

	/**
	 * The result only drives Flurry logging. The team logged is read from the user model, not from
	 * the returned data, and any exception while building the event is printed and ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PICK_TEAM_REQUEST:
				// Only successful picks are logged.
				if (resultCode == Activity.RESULT_OK) {
					try {
						data.getIntExtra("bundle_team_selected", -1);

						if (!isAdded()) return;

						FlurryAgent.logEvent("Settings - Choose Team",
								new HashMap<String, String>() {
									private static final long serialVersionUID = -2407374154732618368L;
									{

										// With no team selected, both keys get "none"; otherwise
										// the id and the team's name from the data model are
										// logged.
										if (SettingsFragment
												.getUserModel(getActivity())
												.getFollowedTeamId() == Consts.NO_TEAM_SELECTED_ID) {

											put("Team Supported ID", "none");
											put("Team Supported", "none");
										} else {

											put("Team Supported ID",
													""
															+ SettingsFragment
															.getUserModel(
																	getActivity())
															.getFollowedTeamId());
											put("Team Supported",
													SettingsFragment
															.getDataModel(
																	getActivity())
															.getTeam(
																	SettingsFragment
																			.getUserModel(
																					getActivity())
																			.getFollowedTeamId())
															.getName());
										}

										Utils.log("Flurry",
												" Settings - Choose Team - ID "
														+ SettingsFragment
														.getUserModel(
																getActivity())
														.getFollowedTeamId());
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
		}
	}

	/**
	 * Builds a send intent whose recipient, subject and body come from string resources. Flurry
	 * logs only after startActivity returns. If it throws, for example when no app handles the
	 * intent, a non-cancellable dialog reports the error, and a failure to show that dialog is
	 * ignored.
	 */
	public static void sendEmail(final Context context) {
		// Create the intent
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		emailIntent.setType("plain/text");

		// Add the recipients
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_EMAIL,
						new String[] { context.getResources().getString(
								R.string.settings_report_issue_email_address) });

		// Add the subject
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						context.getResources().getString(
								R.string.settings_report_issue_email_subject));

		// Add the message
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						context.getResources().getString(
								R.string.settings_report_issue_email_body));

		try {
			context.startActivity(emailIntent);
			FlurryAgent.logEvent("Report issue");
			Utils.log("Flurry", " Report issue");
		} catch (Exception e) {
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setTitle("Email");
				alertDialog.setMessage("There was an error sending an email!");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			} catch (Exception e1) {
			}
		}
	}

	public static void showAppInMarket(Context context) {
		try {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ context.getPackageName())));
			FlurryAgent.logEvent("Rate app");
			Utils.log("Flurry", " Rate app");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getCanonicalName() {
		return SettingsFragment.class.getName();
	}

	/**
	 * Screen name used when logging to Flurry; logEnterToFlurry returning true turns on the entry
	 * event for this screen.
	 */
	@Override
	protected String getFlurryScreenName() {
		return "Settings";
	}

	/**
	 * The refresh button has no action on this screen.
	 */
	@Override
	protected void onRefreshButtonPressed() {
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	/**
	 * Returns null, so there is no initial tweet text for this screen.
	 */
	@Override
	protected String[] getTweetInitialTextArray() {
		return null;
	}
}
