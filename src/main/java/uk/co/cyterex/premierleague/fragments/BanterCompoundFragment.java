/*
 * Builds a banter screen for a match, a team or the whole league. onCreateView reads the type and
 * id from the arguments, loads the matching Match or Team from the data model and derives default
 * tweet hashtags. It then fills a ViewPager with one or two BanterFragment pages (official and
 * fans). For a match it also fills a bottom strip with team names, score and the latest event, and
 * tapping it opens EventFragment. mMatch and mTeam are set only in onCreateView, so every later
 * method that reads them depends on it having run with the matching type. onResume calls refresh,
 * which sets the nav bar title for the current type.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.ButtonPagerIndicator;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.Utils;

public class BanterCompoundFragment extends FootballFragment implements Refreshable {

	/**
	 * Keys are prefixed with this class's canonical name, so they stay distinct from other extras
	 * in the same Bundle.
	 */
	public static final String BANTER_TYPE = BanterCompoundFragment.class.getCanonicalName() + ".BANTER_TYPE";
	public static final String BANTER_ID = BanterCompoundFragment.class.getCanonicalName() + ".BANTER_ID";
	public static final String SHOW_FANS_VIEW = BanterCompoundFragment.class.getCanonicalName() + ".SHOW_FANS_VIEW";
    public static final String SCROLL_TO_TWEET = BanterCompoundFragment.class.getCanonicalName() + ".SCROLL_TO_TWEET";
	/**
	 * The types are separate bit values but are always compared with ==, so exactly one applies.
	 * Any other value, such as 0 when there are no arguments, loads no model object and leaves
	 * mTweetDefaultText null.
	 */
	public static final int MATCH_BANTER_TYPE = 1 << 4;
	public static final int TEAM_BANTER_TYPE = 1 << 5;
	public static final int LEAGUE_BANTER_TYPE = 1 << 6;

	private int mBanterType;
	private int mBanterId;
	private String mTweetDefaultText;

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private Team mTeam;
	private Match mMatch;

	private View mMatchEventView;
	private View mMatchEventButton;
	private TextView mHomeTeamNameView;
	private TextView mAwayTeamNameView;
	private TextView mMatchScoreView;
	private ImageView mEventIcon;
	private TextView mEventDescription;

	public BanterCompoundFragment() {
		mBanterType = 0;
		mBanterId = 0;
		mTeam = null;
		mMatch = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle argumentsBundle = this.getArguments();
		if (argumentsBundle == null) {
			mBanterType = 0;
			mBanterId = 0;
		}else{
			mBanterType = argumentsBundle.getInt(BANTER_TYPE, 0);
			mBanterId = argumentsBundle.getInt(BANTER_ID, 0);
		}
		
		// Only one of mMatch and mTeam is loaded and the other stays null. Later code dereferences
		// mMatch only on the match path and mTeam only on the team path.
		if (mBanterType == MATCH_BANTER_TYPE) {
			mMatch = this.getDataModel(getActivity()).getMatch(mBanterId);
		} else if (mBanterType == TEAM_BANTER_TYPE) {
			mTeam = this.getDataModel(getActivity()).getTeam(mBanterId);
		}
		
		switch (getBanterType()) {
			case MATCH_BANTER_TYPE:
				// For home and away abbreviations ARS and CHE this yields "#ARS #CHE".
				mTweetDefaultText = "#" + mMatch.getHomeTeam(getActivity()).getAbbreviation()
						+ " #" + mMatch.getAwayTeam(getActivity()).getAbbreviation();
				break;
			case TEAM_BANTER_TYPE:
				mTweetDefaultText = "#" + mTeam.getAbbreviation();
				break;
			case LEAGUE_BANTER_TYPE:
				mTweetDefaultText = "#BPL";
				break;
		}
		
		final View v = inflater.inflate(R.layout.lay_match_com_banter, container, false);
		
		// Without arguments the official page is shown first, and -1 means there is no tweet to
		// scroll to.
		final boolean fansViewFirst = argumentsBundle != null && argumentsBundle.getBoolean(SHOW_FANS_VIEW, false);
        final long scrollToTweet = argumentsBundle != null ? argumentsBundle.getLong(SCROLL_TO_TWEET, -1) : -1;

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

		final List<Fragment> fragments = new Vector<Fragment>();
		Bundle bundle = new Bundle();
        // The scroll target is passed only to the page that will be shown first: the official page
        // at index 0 unless fansViewFirst, otherwise the fans page.
        if (!fansViewFirst) {
            if (scrollToTweet != -1) {
                bundle.putLong(SCROLL_TO_TWEET, scrollToTweet);
            }
        }
        fragments.add(Fragment.instantiate(getActivity(), BanterFragment.class.getName(), bundle));

		// don't add fan tab if this is a league banter fragment
		if (mBanterType != LEAGUE_BANTER_TYPE) {
			bundle = new Bundle();
			bundle.putBoolean("fansview", true);
            if (fansViewFirst) {
                if (scrollToTweet != -1) {
                    bundle.putLong(SCROLL_TO_TWEET, scrollToTweet);
                }
            }
			fragments.add(Fragment.instantiate(getActivity(),BanterFragment.class.getName(), bundle));
		}

		mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mPagerAdapter);

		final ButtonPagerIndicator tabIndicator = (ButtonPagerIndicator) v.findViewById(R.id.pager_tab);
		if (mBanterType == LEAGUE_BANTER_TYPE) {
			tabIndicator.setVisibility(View.GONE);
		} else {
			tabIndicator.setViewPager(mViewPager);
		}
		
		// Index 1 is the fans page, which is added only when the type is not league.
		mViewPager.setCurrentItem(fansViewFirst ? 1 : 0);

		mMatchEventView = v.findViewById(R.id.bottom_event_view);
		mMatchEventButton = v.findViewById(R.id.banter_event_button);
		mHomeTeamNameView = (TextView) v.findViewById(R.id.tv_team_home);
		mAwayTeamNameView = (TextView) v.findViewById(R.id.tv_team_away);
		mMatchScoreView = (TextView) v.findViewById(R.id.tv_match_result);
		mEventIcon = (ImageView) v.findViewById(R.id.img_event);
		mEventDescription = (TextView) v.findViewById(R.id.tv_event_desc);

		// Only match banter has an event strip; setInitialMatchData needs mMatch and the strip
		// views bound just above.
		if(getBanterType() != MATCH_BANTER_TYPE){
			mMatchEventView.setVisibility(View.GONE);
		}else{
			setInitialMatchData();
		}
		
		setupClickListeners(v);

		return v;
	}
	
	/**
	 * Must run after the views are found in onCreateView and only for match banter, since mMatch
	 * is dereferenced directly.
	 */
	public void setInitialMatchData(){
		mHomeTeamNameView.setText(mMatch.getHomeTeam(getActivity()).getShortName());
		mAwayTeamNameView.setText(mMatch.getAwayTeam(getActivity()).getShortName());
		updateMatchScore();
		changeEvent(mMatch.getLastEvent(getActivity()));
	}

	public void updateMatchScore(){
		// getActivity and getResources need the fragment to be attached, so a detached fragment
		// skips the update entirely.
		if(this.isAdded()){
			// The data model refreshes mMatch before the live flag and scores are read. A score of
			// 2 and 1 shows as "2 - 1", in the live colour while the match is live.
			getDataModel(getActivity()).refreshMatch(mMatch);
			boolean isLiveMatch = mMatch.isLiveMatch();

			mMatchScoreView.setTextColor(getResources()
					.getColor(isLiveMatch ? R.color.match_banter_event_score_live : R.color.match_banter_event_score));

			mMatchScoreView.setText(mMatch.getHomeTeamScore() + " - " + mMatch.getAwayTeamScore());
		}
	}

	private void setupClickListeners(View v) {

		// The listener reads mMatch at tap time and passes its id to EventFragment through the
		// Bundle.
		mMatchEventButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle b = new Bundle();
				b.putInt(EventFragment.MATCH_ID, mMatch.getId());
				Utils.setFragment(EventFragment.class, b, true, BanterCompoundFragment.this);
			}
		});
	}

	int getBanterType() {
		return mBanterType;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calling refresh on every resume puts the title back after returning from another screen.
		refresh(getActivity(), false);
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		// getView is null before onCreateView or after the view is destroyed, and then the title
		// is left unchanged. The league header is the default for any type other than match or
		// team.
		if (getView() != null) {
			String title = getString(R.string.banter_league_header);
			if (mBanterType == MATCH_BANTER_TYPE) {
				title = getString(R.string.banter_match_header);
			} else if (mBanterType == TEAM_BANTER_TYPE) {
				title = String.format(getString(R.string.banter_team_header), mTeam.getNickname());
			}
			setNavBarTitle(title, true, false, true);
		}
	}
	
	public void changeEvent(Event event){
		// A null event hides the whole strip, including any event shown earlier.
		if (event == null) {
			mMatchEventView.setVisibility(View.GONE);
		} else {
			mMatchEventView.setVisibility(View.VISIBLE);
			mEventIcon.setImageResource(event.getIconResource());

			TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(getActivity(), R.style.blueText);
			String minute = MatchTimeHelper.getTimeString(event);
			Spannable spannableString = new SpannableString(minute + " " + event.getComment());
			// With minute "45'" and comment "Goal" the text is "45' Goal", and the blueText span
			// covers the first 3 characters.
			spannableString.setSpan(appearanceSpan, 0, minute.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mEventDescription.setText(spannableString);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/* PAGER STUFF START HERE */
	private class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are indexed by page position in the same order the fragments were added: 0 is
		 * official, 1 is fans.
		 */
		private final Integer[] PAGE_TITLES = new Integer[]{R.string.tab_official_view, R.string.tab_fans_view};

		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getItemPosition(Object object) {
			Utils.log("get position CALLED");
			// POSITION_NONE tells ViewPager on every data-set change that no page kept its
			// position, so all pages are treated as changed.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(PAGE_TITLES[position]);
		}

		@Override
		public int getCount() {
			// A null fragment list yields zero pages instead of failing.
			return this.fragments != null ? this.fragments.size() : 0;
		}

	}
	/* PAGER STUFF ENDS HERE ************ */

	@Override
	protected String getCanonicalName() {
		return BanterCompoundFragment.class.getName();
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		// The tweet composer is seeded with the hashtags built in onCreateView, which are null for
		// an unrecognised type.
		return new String[]{mTweetDefaultText};
	}

	public Team getTeam() {
		return mTeam;
	}

	public Match getMatch() {
		return mMatch;
	}

	@Override
	protected void onRefreshButtonPressed() {
	}

	public String getDefaultTweetText() {
		return mTweetDefaultText;
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		// Each banter type has its own analytics screen name, and "Banter" covers any other value
		// such as 0.
		switch (getBanterType()) {
			case MATCH_BANTER_TYPE:
				return "Match Lounge";
			case TEAM_BANTER_TYPE:
				return "Team Lounge";
			case LEAGUE_BANTER_TYPE:
				return "League Lounge";
		}
		return "Banter";
	}

}
