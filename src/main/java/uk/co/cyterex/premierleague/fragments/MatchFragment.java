/*
 * Shows one football match. The match id is read from the fragment arguments and the Match is
 * loaded from the data model. Views are cached, static header data is filled in and navigation
 * listeners are wired. On resume, a receiver for match status broadcasts is registered, the status
 * service is asked for fresh data, and the layout is switched to a pre-match, live, half-time or
 * post-match form based on the match period. Before kickoff, a Timer updates a countdown every 500
 * ms on the UI thread. A background task fetches up to eight tweets for a banter strip, shown
 * until two days after kickoff. onPause undoes the receiver, timer and task.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.SlidingMenuActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.model.api.BanterResponse;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Goal;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.MatchFact;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.services.MatchStatusService;
import uk.co.cyterex.premierleague.utils.BanterPromoListenerItemClicked;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BanterPromoWidget;
import uk.co.cyterex.premierleague.views.MatchStatisticsWidget;

public class MatchFragment extends FootballFragment implements Refreshable {
	/**
	 * Argument key holding the id of the match to show; also reused as the key when opening the
	 * prediction screen.
	 */
	public static final String MATCH_ID = MatchFragment.class.getCanonicalName() + "MATCH_ID";
	/**
	 * When this key is present in the arguments, the banter screen for the match opens as soon as
	 * the view is created.
	 */
	public static final String PUSH_FLOW = MatchFragment.class.getCanonicalName() + "PUSH_FLOW";
	/**
	 * Actions the status receiver is registered for in onResume.
	 */
	private static final String [] MATCH_STATUS_INTENTS = new String [] {
		MatchStatusService.INTENT_MATCH_STATUS_OK
	};
	/**
	 * the match being shown
	 */
	private Match mMatch = null;
	/**
	 * the last known period of the match
	 * used to determine if the match state have changed and we need to update ui 
	 */
	private Integer mMatchLastPeriod = null;
	/**
	 * the default tweet text
	 */
	private String mTweetDefaultText;

	/**
	 * Countdown timer. It is created only by startAutoUpdateTimer, and stopAutoUpdateTimer cancels
	 * it and resets it to null so a later call can schedule a new one.
	 */
	private Timer mPrematchUpdateTimer;

	private BanterPromoWidget mMatchBanterPromoWidget;

	/**
	 * Created in onCreateView, so it is bound to the main thread; FetchBanterTask posts its widget
	 * update through it.
	 */
	private Handler mMainThreadHandler;


	/**
	 * handle INTENT_MATCH_STATUS_OK intent
	 * refresh the show if the specific match status has changed
	 */
	private BroadcastReceiver mMatchStatusBroadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (action.equals(MatchStatusService.INTENT_MATCH_STATUS_OK)) {
					// A broadcast without the id extra yields -1.
					int matchId = intent.getIntExtra(MatchStatusService.INTENT_MATCH_STATUS_ID, -1);

					// we only care about match status updates for the displayed mMatch
					if (mMatch != null && matchId == mMatch.getId()) {
						// Passing true means refresh does not start MatchStatusService again, so
						// handling a status broadcast does not issue another status request.
						refresh(context, true);
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lay_match, container, false);

		mMainThreadHandler = new Handler();

		Bundle params = getArguments();

		// With no arguments, the id falls back to -1.
		int matchId = params != null ? params.getInt(MATCH_ID,-1) : -1;

		// get the match form the data model
		mMatch = getDataModel(getActivity()).getMatch(matchId);

		// Must run before populateStaticData, setupClickListeners and populateData, because all of
		// them use the view fields cached here.
		prepareViews(v);
		populateStaticData(v);

		setupClickListeners();

		// Fills text only; visibility for the match state is set later by refresh through
		// setupViewsForCurrentMatchState.
		populateData();

		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Bundle arguments = getArguments();
		// Only the presence of PUSH_FLOW matters, not its value; the banter screen opens with the
		// match id taken straight from the arguments.
		if((arguments != null) && arguments.containsKey(PUSH_FLOW)){
			Bundle bundle = new Bundle();
    		bundle.putInt(BanterCompoundFragment.BANTER_TYPE, BanterCompoundFragment.MATCH_BANTER_TYPE);
    		bundle.putInt(BanterCompoundFragment.BANTER_ID, arguments.getInt(MATCH_ID));
    		bundle.putBoolean(BanterCompoundFragment.SHOW_FANS_VIEW, true);
        	Utils.setFragment(BanterCompoundFragment.class, bundle, true, this);
		}
	}
	
	/**
	 * find and cache our views
	 * @param v
	 */
	private void prepareViews(View v)  {
		// header views
		mPrematchCounterHeaderView = v.findViewById(R.id.prematch_header_counter);
		mPrematchDateStadiumHeaderView = (TextView) v.findViewById(R.id.txt_date_time_location);
		mMatchTimeHeaderView = (TextView) v.findViewById(R.id.txt_match_time);
		mMatchStadiumHeaderView = (TextView) v.findViewById(R.id.txt_match_stadium);
		mHomeTeamBadgeView = (ImageView) v.findViewById(R.id.img_team_left);
		mAwayTeamBadgeView = (ImageView) v.findViewById(R.id.img_team_right);
		mMatchScoreHeaderView = (TextView) v.findViewById(R.id.txt_score);
		mMatchActionButton = v.findViewById(R.id.match_action_button);
		mMatchActionIconView = (ImageView) v.findViewById(R.id.image_event_icon);
		mMatchActionTextView = (TextView) v.findViewById(R.id.txt_event_text);
		mMatchBanterPromoSectionView = v.findViewById(R.id.match_banter_promo_section);
		mMatchBanterPromoWidget = (BanterPromoWidget) v.findViewById(R.id.match_banter_promo);

		// status views
		mMatchStatusContainterView = v.findViewById(R.id.match_status_container);
		mMatchStatusStatisticsWidget = (MatchStatisticsWidget) v.findViewById(R.id.stat_match_widget);
		mMatchStatusScoreView = (TextView) v.findViewById(R.id.txt_match_result_summary);
		// Both team columns come from layouts that share child ids, so each lookup first finds the
		// left or right container and then searches inside it.
		mMatchStatusHomeTeamView = (TextView) v.findViewById(R.id.left_side_shooters_ref).findViewById(R.id.txt_team_name);
		mMatchStatusAwayTeamView = (TextView) v.findViewById(R.id.right_side_shooters_ref).findViewById(R.id.txt_team_name);
		mMatchStatusHomeTeamGoalScorers = (LinearLayout) v.findViewById(R.id.left_side_shooters_ref).findViewById(R.id.team_shooters);
		mMatchStatusAwayTeamGoalScorers = (LinearLayout) v.findViewById(R.id.right_side_shooters_ref).findViewById(R.id.team_shooters);

		// preview and facts views
		mMatchPreviewContainerView = v.findViewById(R.id.match_preview_containter);
		mMatchFactsContainerView = v.findViewById(R.id.match_facts_containter);
		mMatchFactsPager = (ViewPager) v.findViewById(R.id.match_facts_view_pager);
		mMatchFactsPageIndicator = (CirclePageIndicator) v.findViewById(R.id.match_facts_pager_indicator);

		// bottom action strip views
		mMatchLineupButton = v.findViewById(R.id.btn_bottom_team_lineup_ref);
		mMatchCurrentFormButton = v.findViewById(R.id.btn_bottom_current_form_ref);
		mMatchHeadToHeadButton = v.findViewById(R.id.btn_bottom_head_to_head_ref);
		mMatchPredictionButton = v.findViewById(R.id.btn_bottom_prediction_ref);
		// The prediction label is a child of the prediction button, so it is found through the
		// button rather than the root view.
		mMatchPredictionButtonText = (TextView) mMatchPredictionButton.findViewById(R.id.txt_name);
	}

	private void populateStaticData(View v) {
		// getDate holds kickoff in seconds; multiplying by 1000L turns it into milliseconds in
		// long arithmetic.
		Date matchDate = new Date(mMatch.getDate() * 1000L);
		// With the UK locale, a Saturday three o'clock kickoff formats as "Sat 16 Aug - 15:00".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM - HH:mm", Locale.UK);

		String matchDateString = simpleDateFormat.format(matchDate);

		// When a stadium is known, its name is appended to the pre-match line, giving "Sat 16 Aug
		// - 15:00, <stadium>", and it also fills the separate stadium view; otherwise the stadium
		// view is cleared.
		if (mMatch.getStadium(getActivity())!= null) {
			matchDateString += ", " + mMatch.getStadium(getActivity()).getName();
			mMatchStadiumHeaderView.setText(mMatch.getStadium(getActivity()).getName());
		}
		else {	
			mMatchStadiumHeaderView.setText("");
		}		

		mPrematchDateStadiumHeaderView.setText(matchDateString);

		Utils.setTeamImage(mHomeTeamBadgeView,mMatch.getHomeTeam(getActivity()));
		Utils.setTeamImage(mAwayTeamBadgeView,mMatch.getAwayTeam(getActivity()));

		// Ten labels at indices 0 to 9. updateMatchStatistics writes values by the same indices,
		// so the two lists must keep the same order.
		mMatchStatusStatisticsWidget.setCategories(new String[] {"Possesion",
				"Shots on target",
				"Shots off target",
				"Passes made",
				"Passes completed",
				"Offsides",
				"Corners",
				"Fouls",
				"Yellow cards",
				"Red cards"});
		mMatchStatusStatisticsWidget.setPercentValue(0,true);

		mMatchStatusHomeTeamView.setText(mMatch.getHomeTeam(getActivity()).getShortName());
		mMatchStatusAwayTeamView.setText(mMatch.getAwayTeam(getActivity()).getShortName());
		
		// The adapter takes its fact list when it is constructed.
		mMatchFactsPager.setAdapter(new SummaryViewPagerAdapter());
		// The limit equals the page count, so every fact page stays instantiated instead of being
		// rebuilt while swiping.
		mMatchFactsPager.setOffscreenPageLimit(mMatchFactsPager.getAdapter().getCount());
		mMatchFactsPageIndicator.setViewPager(mMatchFactsPager);
		
		// The listener is set on the indicator because the indicator is bound to the pager. On the
		// first page the sliding menu stops reacting to the screen edge; on any other page it
		// reacts again.
		mMatchFactsPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					((SlidingMenuActivity)getActivity()).setMenuReactsToEdge(false);
					break;
				default:
					((SlidingMenuActivity)getActivity()).setMenuReactsToEdge(true);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setupClickListeners() {
		// Tapping a banter message opens the match banter screen and passes the tweet's status id
		// so that screen can scroll to it.
		mMatchBanterPromoWidget.setClickListener(new BanterPromoListenerItemClicked() {
			@Override
			public void banterMsgClicked(BanterItem banterItem) {
				Bundle bundle = new Bundle();
				bundle.putInt(BanterCompoundFragment.BANTER_TYPE, BanterCompoundFragment.MATCH_BANTER_TYPE);
				bundle.putInt(BanterCompoundFragment.BANTER_ID, mMatch.getId());
				bundle.putBoolean(BanterCompoundFragment.SHOW_FANS_VIEW, true);
				bundle.putLong(BanterCompoundFragment.SCROLL_TO_TWEET, banterItem.getStatusId());
				Utils.setFragment(BanterCompoundFragment.class, bundle, true, MatchFragment.this);
			}
			
			@Override
			public void banterAvatarClicked(BanterItem banterItem) {
				if (isAdded()) {
					// Opening a profile requires a logged-in Twitter user; otherwise only a toast
					// is shown.
					if (!getTwitterWrapper(getActivity()).isUserLoggedOn(getActivity())) {
						Toast.makeText(getActivity(), R.string.error_cannot_view_twitter_profile, Toast.LENGTH_LONG).show();
					}
					else {
						Bundle bundle = new Bundle();
						// For a retweet, the profile of the retweeted user is opened instead of
						// the account that retweeted it.
						long authorId = banterItem.isRetweet() ? banterItem.getRetweetedUserId() : banterItem.getAuthorId();
						bundle.putLong(TwitterProfileFragment.TWITTER_ID, authorId);
				    	Utils.setFragment(TwitterProfileFragment.class, bundle, true, MatchFragment.this);
					}
				}
			}
		});
		
		mMatchActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(EventFragment.MATCH_ID, mMatch.getId());
				// Opens the event list when the match has a last event, or the empty-events screen
				// when it has none.
				Utils.setFragment(mMatch.getLastEvent(getActivity()) != null ? EventFragment.class : EventEmptyFragment.class, bundle, true, MatchFragment.this);
			}
		});

		// Each form button passes the form type, the match id and both team ids to FormFragment;
		// only the form type differs between the three buttons.
		mMatchLineupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putInt(FormFragment.EXTRA_PARAM_FORM_TYPE, FormFragment.FORM_TYPE_LINEUP);
				bundle.putInt(FormFragment.EXTRA_PARAM_MATCH_ID, mMatch.getId());
				bundle.putInt(FormFragment.EXTRA_PARAM_HOME_TEAM_ID, mMatch.getHomeTeamID());
				bundle.putInt(FormFragment.EXTRA_PARAM_GUEST_TEAM_ID, mMatch.getAwayTeamID());

				Utils.setFragment(FormFragment.class, bundle, true, MatchFragment.this);
			}
		});

		mMatchCurrentFormButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMatch != null) {
					Bundle bundle = new Bundle();
					bundle.putInt(FormFragment.EXTRA_PARAM_FORM_TYPE, FormFragment.FORM_TYPE_CURRENT);
					bundle.putInt(FormFragment.EXTRA_PARAM_MATCH_ID, mMatch.getId());
					bundle.putInt(FormFragment.EXTRA_PARAM_HOME_TEAM_ID, mMatch.getHomeTeamID());
					bundle.putInt(FormFragment.EXTRA_PARAM_GUEST_TEAM_ID, mMatch.getAwayTeamID());

					Utils.setFragment(FormFragment.class, bundle, true, MatchFragment.this);
				}
			}
		});

		mMatchHeadToHeadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMatch != null) {
					Bundle bundle = new Bundle();
					bundle.putInt(FormFragment.EXTRA_PARAM_FORM_TYPE, FormFragment.FORM_TYPE_HEAD_TO_HEAD);
					bundle.putInt(FormFragment.EXTRA_PARAM_MATCH_ID, mMatch.getId());
					bundle.putInt(FormFragment.EXTRA_PARAM_HOME_TEAM_ID, mMatch.getHomeTeamID());
					bundle.putInt(FormFragment.EXTRA_PARAM_GUEST_TEAM_ID, mMatch.getAwayTeamID());

					Utils.setFragment(FormFragment.class, bundle, true, MatchFragment.this);
				}
			}
		});

		// The match id travels under this fragment's MATCH_ID key.
		mMatchPredictionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(MATCH_ID, mMatch.getId());
				Utils.setFragment(MatchPredictionFragment.class, bundle, true, MatchFragment.this);
			}
		});
	}

	/**
	 * setup views based on match current match state
	 */
	private void setupViewsForCurrentMatchState() {
		// The layout is rebuilt only when the period differs from the one last seen. Repeated
		// refreshes within the same period only repopulate data through populateData.
		if ( mMatchLastPeriod != mMatch.getPeriod()) {
			mMatchLastPeriod = mMatch.getPeriod();

			if (mMatchLastPeriod != null) {
				//	stop timer used for updating the countdown
				stopAutoUpdateTimer();

				switch (mMatchLastPeriod) {
				case Match.STATUS_BEFORE_MATCH: // pre match
					setupViewsForPreMatch();
					break;
				case Match.STATUS_HALF_TIME: // half time
					setupViewsForHalfTime();
					break;
				case Match.STATUS_AFTER_MATCH: // full time
				// Both end states share the post-match layout. Any period not listed, such as
				// either half in play, falls to the live layout.
				case Match.STATUS_END:
					setupViewsForPostMatch();
					break;
				default:
					setupViewsForLiveMatch();
				}
			}
		}
	}

	/*
	 * refresh view data from the data store
	 */
	@Override
	public void refresh(Context context, boolean request_html) {
		// Does nothing while detached or without a view, because every step below touches the
		// activity or cached views.
		if (isAdded() && getView() != null) {

			String title = mMatch.getHomeTeam(getActivity()).getAbbreviation()
				+ " v "
				+ mMatch.getAwayTeam(getActivity()).getAbbreviation();

			setNavBarTitle(title, true);

			// ask the status service for fresh match data
			if (!request_html) {
				// Passing false, as onResume does, asks the service for this match's status. The
				// service's OK broadcast then calls back here with true.
				Intent intent = new Intent(getActivity(),MatchStatusService.class);
				intent.setAction(MatchStatusService.INTENT_MATCH_STATUS);
				intent.putExtra(MatchStatusService.INTENT_MATCH_STATUS_ID, mMatch.getId());
				getActivity().startService(intent);
			}

			// Reloads mMatch from the store before the layout and data are rebuilt, so both see
			// the latest period and scores.
			getDataModel(getActivity()).refreshMatch(mMatch);

			// update views for match
			setupViewsForCurrentMatchState();

			// update displayed data
			populateData();
		}
	}

	/**
	 *	auto start a timer to update our countdown text
	 */
	private void startAutoUpdateTimer() {
		// Runs only before kickoff and only when no timer exists, so repeated calls from refresh
		// and onResume never stack timers.
		if ((mMatch.getPeriod() == Match.STATUS_BEFORE_MATCH) && (mPrematchUpdateTimer == null)) {
			mPrematchUpdateTimer = new Timer();

			// Timer tasks run on a background thread, so each tick hops to the UI thread. The
			// first tick fires at once, then every 500 ms.
			mPrematchUpdateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateCountdownTimer();
						}
					});
				}
			}, 0, 500);
		}
	}

	/**
	 * update countdown timer
	 */
	private void updateCountdownTimer()
	{
		// Seconds left until kickoff, split into days, hours, minutes and seconds. For 93784 s:
		// days 1 leaves 7384, hours 2 leaves 184, minutes 3 leaves 4, shown as 01 02 03 04. After
		// kickoff the delta is negative and each part is clamped to 0, so the counter shows zeros.
		long delta_s = ((mMatch.getDate() * 1000L) - GregorianCalendar.getInstance().getTimeInMillis()) / 1000L; 

		long days = delta_s / (24L * 3600L);
		if(days<0)
			days=0;
		delta_s -= days * 24L * 3600L;

		long hours = delta_s / 3600L;
		if(hours<0)
			hours=0;
		delta_s -= hours * 3600L;
		long minutes = delta_s / 60L;
		if(minutes<0)
			minutes=0;
		delta_s -= minutes * 60L;
		long seconds = delta_s;
		if(seconds<0)
			seconds=0;

		((TextView)mPrematchCounterHeaderView.findViewById(R.id.counter_number_days))
			.setText(String.format("%02d",days));
		((TextView)mPrematchCounterHeaderView.findViewById(R.id.counter_number_hours))
			.setText(String.format("%02d",hours));
		((TextView)mPrematchCounterHeaderView.findViewById(R.id.counter_number_minutes))
			.setText(String.format("%02d",minutes));
		((TextView)mPrematchCounterHeaderView.findViewById(R.id.counter_number_seconds))
			.setText(String.format("%02d",seconds));
	}

	/**
	 * stop autoupdating timer
	 */
	private void stopAutoUpdateTimer() {
		if (mPrematchUpdateTimer != null) {
			mPrematchUpdateTimer.cancel();
			// Resetting to null lets startAutoUpdateTimer create a new timer later.
			mPrematchUpdateTimer = null; 
		}	
	}

	/**
	 * show view optimised for when match hasn't started yet
	 */
	private void setupViewsForPreMatch() {
		mPrematchCounterHeaderView.setVisibility(View.VISIBLE);
		mMatchTimeHeaderView.setVisibility(View.INVISIBLE);
		mMatchStadiumHeaderView.setVisibility(View.INVISIBLE);
		mMatchStadiumHeaderView.setVisibility(View.INVISIBLE);
		mMatchScoreHeaderView.setTextColor(getResources().getColor(R.color.blue_text));
		mMatchStatusScoreView.setTextColor(getResources().getColor(R.color.grey_6));
		mMatchBanterPromoSectionView.setVisibility(View.GONE);
		mMatchBanterPromoWidget.setVisibility(View.GONE);
		mMatchStatusContainterView.setVisibility(View.GONE);
		
		
		// Kickoff at least two whole days away (days > 1, so 172800 s or more) shows the preview.
		// Closer matches, for example 36 hours away where days is 1, reload their facts and show
		// them if any exist.
		long delta_s = ((mMatch.getDate() * 1000L) - GregorianCalendar.getInstance().getTimeInMillis()) / 1000L;
		long days = (delta_s / (24L * 3600L));
		
		if (days > 1) {
			mMatchPreviewContainerView.setVisibility(View.VISIBLE);
			mMatchFactsContainerView.setVisibility(View.GONE);
		} else {
			try {
				// If reloading fails, the trace is printed and the size check below uses the
				// collection as it already stood.
				mMatch.getMatchFacts().refreshCollection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (mMatch.getMatchFacts().size() > 0) {
				mMatchPreviewContainerView.setVisibility(View.GONE);
				mMatchFactsContainerView.setVisibility(View.VISIBLE);
			} else {
				mMatchPreviewContainerView.setVisibility(View.VISIBLE);
				mMatchFactsContainerView.setVisibility(View.GONE);
			}
		}
		
		// Fills the counter at once, then starts the periodic timer.
		updateCountdownTimer();
		startAutoUpdateTimer();
	}

	/**
	 * show view optimised for when match is in progress 
	 */
	private void setupViewsForLiveMatch() {
		mPrematchCounterHeaderView.setVisibility(View.INVISIBLE);

		mMatchTimeHeaderView.setVisibility(View.VISIBLE);
		mMatchTimeHeaderView.setTextColor(getResources().getColor(R.color.blue_text));
		mMatchStadiumHeaderView.setVisibility(View.VISIBLE);
		mMatchStadiumHeaderView.setTextColor(getResources().getColor(R.color.blue_text));
		mMatchScoreHeaderView.setTextColor(getResources().getColor(R.color.blue_text));
		mMatchStatusScoreView.setTextColor(getResources().getColor(R.color.blue_text));

		mMatchBanterPromoSectionView.setVisibility(View.VISIBLE);
		mMatchBanterPromoWidget.setVisibility(View.VISIBLE);

		mMatchStatusContainterView.setVisibility(View.VISIBLE);
		
		mMatchPreviewContainerView.setVisibility(View.GONE);
		mMatchFactsContainerView.setVisibility(View.VISIBLE);
	}

	/**
	 * show view optimised for match that finished 
	 */
	private void setupViewsForPostMatch() {
		mPrematchCounterHeaderView.setVisibility(View.INVISIBLE);

		mMatchTimeHeaderView.setVisibility(View.VISIBLE);
		mMatchTimeHeaderView.setTextColor(getResources().getColor(R.color.grey_6));
		mMatchStadiumHeaderView.setVisibility(View.VISIBLE);
		mMatchStadiumHeaderView.setTextColor(getResources().getColor(R.color.grey_6));
		mMatchScoreHeaderView.setTextColor(getResources().getColor(R.color.grey_6));
		mMatchStatusScoreView.setTextColor(getResources().getColor(R.color.grey_6));

		long currentTime = Calendar.getInstance().getTimeInMillis()/1000L;
		// Kickoff and the current time are both in seconds here. The banter promo stays visible
		// until two days (172800 s) after kickoff.
		if (currentTime < (mMatch.getDate() + 2*24*3600L)) {
			mMatchBanterPromoWidget.setVisibility(View.VISIBLE);
			mMatchBanterPromoSectionView.setVisibility(View.VISIBLE);
		} else {
			mMatchBanterPromoWidget.setVisibility(View.GONE);
			mMatchBanterPromoSectionView.setVisibility(View.GONE);
		}

		mMatchStatusContainterView.setVisibility(View.VISIBLE);
		
		mMatchPreviewContainerView.setVisibility(View.GONE);
		mMatchFactsContainerView.setVisibility(View.VISIBLE);
	}

	/**
	 * show view optimised for Half time 
	 */
	private void setupViewsForHalfTime() {
		// Half time uses the live layout; updateCurrentMatchTime supplies the half-time label.
		setupViewsForLiveMatch();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the unregister call in onPause, so broadcasts are handled only while the
		// fragment is resumed.
		Utils.registerReceiver(mMatchStatusBroadcastReceiver, MATCH_STATUS_INTENTS,
				getActivity());

		// update data and views
		refresh(getActivity(), false);

		// restart the countdown timer
		startAutoUpdateTimer();
	}

	/**
	 * update data in our views
	 */
	private void populateData() {
		// Half time and in-play periods both fall to the live data path.
		switch (mMatch.getPeriod()) {
		case Match.STATUS_BEFORE_MATCH: // pre-match
			 populateDataForPreMatch();
			break; 
		case Match.STATUS_AFTER_MATCH: // full time
		case Match.STATUS_END:
			 populateDataForPostMatch();
			break;
		default:
			 populateDataForLiveMatch();
		}
	}

	/**
	 * ppulate match header and bottom action strip views with data
	 */
	private void populateDataForPreMatch() 
	{
		// Before kickoff both score views show fixed placeholder strings instead of numbers.
		mMatchScoreHeaderView.setText(R.string.match_header_prematch_score);
		mMatchStatusScoreView.setText(R.string.match_status_default_score);
		
		updateLastEvent();
		updateBanterPromo();
		// true enables the prediction button; the live and post-match paths pass false and disable
		// it.
		updatePrediction(true);
	}

	/**
	 * ppulate match header and bottom action strip views with data
	 */
	private void populateDataForLiveMatch() 
	{
		updateCurrentScoreViews();
		updateCurrentMatchTime();
		updateMatchStatistics();
		updateLastEvent();
		
		updateGoalScores();
		updateBanterPromo();
		updatePrediction(false);
	}

	/**
	 * ppulate match header and bottom action strip views with data
	 */
	private void populateDataForPostMatch() 
	{
		updateCurrentScoreViews();
		mMatchTimeHeaderView.setText(R.string.match_full_time);
		updateMatchStatistics();
		updateLastEvent();

		updateGoalScores();
		updateBanterPromo();
		updatePrediction(false);
	}

	private void updatePrediction(boolean isPrematch) {
		if (isAdded()) {
			// Predictions can be edited only before kickoff.
			mMatchPredictionButton.setEnabled(isPrematch);
			UserModel.UserMatchPrediction prediction = getUserModel(getActivity()).getMatchPrediction(mMatch.getId());
			
			// With no stored prediction, the label invites one before kickoff and says none was
			// made afterwards; otherwise it shows the user's prediction text.
			if (prediction == null) {
				if (isPrematch) {
					mMatchPredictionButtonText.setText(R.string.match_add_prediction);
				} else {
					mMatchPredictionButtonText.setText(R.string.match_no_prediction);
				}
			} else {
				mMatchPredictionButtonText.setText(getUserModel(getActivity()).getPredictionText(getActivity(), mMatch));
			}
		}
	}

	/**
	 * cancel any pending banter promo fetch and start a new one
	 */
	private void updateBanterPromo() {
		// Only one fetch is kept at a time. A cancelled AsyncTask does not deliver onPostExecute,
		// so a stale result never reaches the widget.
		if (mMatchBanterPromoTask != null) {
			mMatchBanterPromoTask.cancel(true);
			mMatchBanterPromoTask = null;
		}
		mMatchBanterPromoTask = new FetchBanterTask();
		mMatchBanterPromoTask.execute();
	}

	/**
	 * update last event details
	 */
	private void updateLastEvent() {
		// With no last event, the previous text and icon are left as they were.
		if (mMatch.getLastEvent(null) != null) {
			Event lastEvent = mMatch.getLastEvent(getActivity());
			mMatchActionTextView.setText(lastEvent.getComment());
			mMatchActionIconView.setImageResource(lastEvent.getIconResource());
		} 
	}

	/**
	 * update match status statistics
	 */
	private void updateMatchStatistics() {
		// Indices match the labels set in populateStaticData, from 0 for possession to 9 for red
		// cards.
		mMatchStatusStatisticsWidget.setCategoryValues(0, mMatch.getHomeTeamPossession(), mMatch.getAwayTeamPossession(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(1, mMatch.getHomeTeamShotsOnTarget(), mMatch.getAwayTeamShotsOnTarget(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(2, mMatch.getHomeTeamShotsOffTarget(), mMatch.getAwayTeamShotsOffTarget(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(3, mMatch.getHomeTeamPasses(), mMatch.getAwayTeamPasses(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(4, mMatch.getHomeTeamAccuratePasses(), mMatch.getAwayTeamAccuratePasses(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(5, mMatch.getHomeTeamOffsides(), mMatch.getAwayTeamOffsides(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(6, mMatch.getHomeTeamCorners(), mMatch.getAwayTeamCorners(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(7, mMatch.getHomeTeamFouls(), mMatch.getAwayTeamFouls(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(8, mMatch.getHomeTeamYellowCards(), mMatch.getAwayTeamYellowCards(), true);
		mMatchStatusStatisticsWidget.setCategoryValues(9, mMatch.getHomeTeamRedCards(), mMatch.getAwayTeamRedCards(), true);
	}

	/**
	 * update goal scorer names/times
	 */
	private void updateGoalScores() {

		if (isAdded()) {
			List<Goal> homeGoals = getDataModel(getActivity()).getMatchGoalsForTeam(mMatch,mMatch.getHomeTeam(null));
			List<Goal> awayGoals = getDataModel(getActivity()).getMatchGoalsForTeam(mMatch,mMatch.getAwayTeam(null));

			updateTeamGoalScores(homeGoals,mMatchStatusHomeTeamGoalScorers);
			updateTeamGoalScores(awayGoals,mMatchStatusAwayTeamGoalScorers);
		}
	}

	/**
	 * update views/viewgroups for goal scores
	 * 
	 * @param goals
	 * @param goal_shooter_layout
	 */
	private void updateTeamGoalScores(List<Goal> goals, LinearLayout goal_shooter_layout) {
		// A null or empty goal list, or a missing layout, leaves the scorer views untouched.
		if (goals != null && goals.size() != 0 && goal_shooter_layout != null && isAdded()) {

			LayoutInflater inflater = getActivity().getLayoutInflater();

			int goalIndex = 0;
			for (Goal goal : goals) {

				// Existing rows are reused by position; a new row is inflated only when there are
				// more goals than rows.
				if(goalIndex >=goal_shooter_layout.getChildCount()) {
					goal_shooter_layout.addView(inflater.inflate(R.layout._match_summary_shooter, null), goalIndex);
				}

				TextView goalTextView = (TextView)goal_shooter_layout.getChildAt(goalIndex);

				String time = goal.getMatchTime();
				Integer goalTimeInMinutes = null;
				if (!TextUtils.isEmpty(time)) {
					try {
						// Only the minute part before ":" is used, plus one. "44:12" gives 45,
						// displayed as "<last name> 45'". A time that fails to parse is logged and
						// shown without a minute.
						goalTimeInMinutes = Integer.parseInt(time.split(":")[0]) + 1; // add one minute
					} catch (NumberFormatException ex) {
						goalTimeInMinutes = null;
						Utils.logException(ex);
					}
				}

				goalTextView.setText(goal.getPlayer(getActivity()).getLastName()
						+ " " + ((goalTimeInMinutes != null) ? goalTimeInMinutes + "'" : ""));				
				++goalIndex;
			}
		}        		
	}

	/**
	 * update match time views
	 */
	private void updateCurrentMatchTime() {
		int period = mMatch.getPeriod();
		// Minutes plus one gives the displayed minute; a null minute shows 0.
		int matchTime = mMatch.getMinutes() == null ? 0 : mMatch.getMinutes() + 1;

		if (period == Match.STATUS_HALF_TIME) {
			mMatchTimeHeaderView.setText(R.string.match_half_time);
		}
		else if (period == Match.STATUS_SECOND_HALF) {
			// In the second half, 92 elapsed minutes gives 93, shown as "90'+3'". Other periods
			// use the 45-minute mark, so 46 becomes 47 and shows as "45'+2'".
			if (matchTime > 90) {
				mMatchTimeHeaderView.setText("90'+" + (matchTime - 90) + "'");
			}
			else {
				mMatchTimeHeaderView.setText(matchTime + "'");
			}
		} 
		else if (matchTime > 45) {
			mMatchTimeHeaderView.setText("45'+" + (matchTime - 45) + "'");
		}
		else {
			mMatchTimeHeaderView.setText(matchTime + "'");
		}
	}

	/**
	 * update scores displayed in our views
	 */
	private void updateCurrentScoreViews() {
		String score;
		
		// A postponed match (flag value 1) shows "P - P" in both score views instead of numbers.
		if (mMatch.isPostponed() == 1) {
			score = "P - P";
			mMatchScoreHeaderView.setText(score);
			mMatchStatusScoreView.setText(score);
		} else {
			// Home score first, for example "2 - 1".
			score = String.format("%d - %d", mMatch.getHomeTeamScore(),mMatch.getAwayTeamScore());
			mMatchScoreHeaderView.setText(score);
			mMatchStatusScoreView.setText(score);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The counterpart of the registration in onResume.
		Utils.unregisterReceiver(mMatchStatusBroadcastReceiver,getActivity());

		// stop the countdown timer
		stopAutoUpdateTimer();

		// Cancels any fetch still running, so its result does not arrive while the fragment is
		// paused.
		if (mMatchBanterPromoTask != null) {
			mMatchBanterPromoTask.cancel(true);
			mMatchBanterPromoTask = null;
		}
	}


	
	// header widgets
	private TextView mPrematchDateStadiumHeaderView;
	private TextView mMatchTimeHeaderView;	
	private View mPrematchCounterHeaderView;
	private TextView mMatchStadiumHeaderView;
	private ImageView mHomeTeamBadgeView;
	private ImageView mAwayTeamBadgeView;
	private TextView mMatchScoreHeaderView;
	private View mMatchActionButton;
	private ImageView mMatchActionIconView;
	private TextView mMatchActionTextView;
	private View mMatchBanterPromoSectionView;
	/**
	 * The single in-flight banter fetch, or null; replaced by updateBanterPromo and cleared in
	 * onPause.
	 */
	private FetchBanterTask mMatchBanterPromoTask = null;

	// match status widgets
	private View mMatchStatusContainterView;
	private TextView mMatchStatusScoreView;
	private TextView mMatchStatusHomeTeamView;
	private TextView mMatchStatusAwayTeamView;
	private LinearLayout mMatchStatusHomeTeamGoalScorers;
	private LinearLayout mMatchStatusAwayTeamGoalScorers;
	private MatchStatisticsWidget mMatchStatusStatisticsWidget;
	
	private View mMatchPreviewContainerView;
	private View mMatchFactsContainerView;
	private ViewPager mMatchFactsPager;
	private CirclePageIndicator mMatchFactsPageIndicator;


	// bottom action strip widgets
	private View mMatchLineupButton;
	private View mMatchCurrentFormButton;
	private View mMatchHeadToHeadButton;
	private View mMatchPredictionButton;
	private TextView mMatchPredictionButtonText;

	@Override
	protected String getCanonicalName() {
		return MatchFragment.class.getName();
	}

	@Override
	protected void onRefreshButtonPressed() {
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		// Built once from the team abbreviations, for example "#ABC #XYZ", and cached for later
		// calls.
		if (mTweetDefaultText == null) {
			mTweetDefaultText = "#" + mMatch.getHomeTeam(getActivity()).getAbbreviation() + " #" + mMatch.getAwayTeam(getActivity()).getAbbreviation();
		}

		return new String [] { mTweetDefaultText };
	}
	
	/**
	 * Fetches the match banter feed as JSON on a background thread, sorts the items with
	 * BanterItem.COMPARATOR, and keeps the first eight items of type "tweet" or "officialtweet".
	 * Any exception is logged and the result is null.
	 */
	private class FetchBanterTask extends AsyncTask<Void, Void, List<BanterItem>> {
		@Override
		protected List<BanterItem> doInBackground(Void... params) {
			List<BanterItem> list = null;
			if (mMatch != null) {
				List<BanterItem> banterItems = null;
			    try {
					String banterUrl = Routes.getFanMatchBanterItems(mMatch);
					StringBuilder responseBuilder = new StringBuilder();

					HttpRequest request = HttpRequest.get(banterUrl);
					request.acceptJson();
					request.receive(responseBuilder);

					String response = responseBuilder.toString();

					// Checked after the network read and before parsing, so a task cancelled
					// during the request skips the JSON work.
					if (isCancelled()) {
						return null;
					}

					BanterResponse banterResponse = GsonUtils.fromJson(response, BanterResponse.TYPE);

					// Any missing level of the response leaves the result null.
					if (banterResponse != null &&
							banterResponse.match_banter_items != null &&
							banterResponse.match_banter_items.banter_items != null) {
						
						Collections.sort(banterResponse.match_banter_items.banter_items,
								BanterItem.COMPARATOR);
						
						banterItems = new ArrayList<BanterItem>();
						for (BanterItem banterItem : banterResponse.match_banter_items.banter_items) {
				    		if (banterItem.getType().equals("tweet") ||
				    				banterItem.getType().equals("officialtweet")) {
				    			banterItems.add(banterItem);
				    			
				    			// Stops at eight kept tweets; the sort order decides which eight.
				    			if (banterItems.size() >= 8) {
				    				break;
				    			}
				    		}
						}
					}
			    } catch (Exception ex) {
					// On failure, banterItems stays null unless the filtering had already started,
					// in which case the partial list is returned.
					Utils.logException(ex);
			    }
				list = banterItems;
			}

			return list;
		}

		@Override
		protected void onPostExecute(final List<BanterItem> response) {
			super.onPostExecute(response);
			
			// A null result, from a failure or a missing feed, leaves the widget as it was.
			if (getActivity() != null && response != null) {
				mMainThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mMatchBanterPromoWidget != null && mMatch != null) {
							long currentTime = Calendar.getInstance().getTimeInMillis()/1000L;
							
							// Shows the list only when it is non-empty and the current time is
							// within two days after kickoff; otherwise both promo views are
							// hidden.
							if (response.size() > 0 && currentTime < (mMatch.getDate() + 2*24*3600L)) {
								mMatchBanterPromoWidget.setVisibility(View.VISIBLE);
								mMatchBanterPromoSectionView.setVisibility(View.VISIBLE);
								mMatchBanterPromoWidget.setDataList(response);
							} else {			
								mMatchBanterPromoWidget.setVisibility(View.GONE);
								mMatchBanterPromoSectionView.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Pager adapter with one text page per match fact. The fact array is taken when the adapter is
	 * built, and pages index into it by position.
	 */
	public class SummaryViewPagerAdapter extends PagerAdapter {
		
		Object[] matchFacts = mMatch.getMatchFacts().toArray();

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ViewGroup newVg = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout._match_summary_info, null);
			
			
			TextView txtSummary = (TextView) newVg.findViewById(R.id.txt_description);
			txtSummary.setText(((MatchFact)matchFacts[position]).getText());
			
			// The inflated page is both added to the container and returned as its key;
			// isViewFromObject matches them by identity.
			container.addView(newVg);
			return newVg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return matchFacts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		// Screen name used when screen entry is logged, which logEnterToFlurry switches on.
		return "Match";
	}
}
