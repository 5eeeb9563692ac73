/*
 * Hosts the league's fixtures or results in a ViewPager of MenuFixturesListFragment pages, with
 * the type chosen by getFragmentType when the fragment is constructed. A user who follows a team
 * gets two pages with a tab indicator, the first titled with that team's short name. Otherwise a
 * single page with ID FRAGMENT_ID_ALL is shown and the indicator is hidden. Each resume requests
 * live matches from MatchStatusService, sets the title and forwards the refresh to the pages
 * already created, which it finds by the tags FragmentPagerAdapter gives them. Pages can also
 * resize the pager through setPagerHeight.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.ViewPagerContainer;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.services.MatchStatusService;
import uk.co.cyterex.premierleague.utils.ButtonPagerIndicator;
import uk.co.cyterex.premierleague.utils.Utils;

public class MenuFixturesFragment extends FootballFragment implements Refreshable, ViewPagerContainer {

	public static final String BUNDLE_FRAGMENT_TYPE = "bundle_fragment_type";
	public static final String BUNDLE_FRAGMENT_ID = "bundle_fragment_id";

	/**
	 * Values returned by getFragmentType; they choose the page indicator label and the screen
	 * title.
	 */
	public static final int FRAGMENT_TYPE_FIXTURES = 0;
	public static final int FRAGMENT_TYPE_RESULTS = 1;

	public static final int FRAGMENT_ID_ALL = 1;

	private PagerAdapter mPagerAdapter;
	private int frag_type;

	ViewPager pager;
	List<MenuFixturesListFragment> fixtureFragments;
	/**
	 * Index into fixtureFragments of the page that may set the pager height. It starts at 0 and is
	 * not reassigned in this class.
	 */
	int currentIndex = 0;

    /**
     * The type is read once here, so getFragmentType decides for the life of the fragment whether
     * fixtures or results are shown.
     */
    public MenuFixturesFragment() {
        frag_type = getFragmentType();
    }

    @Override
	protected String getCanonicalName() {
		return MenuFixturesFragment.class.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		readBundle();

		View v = inflater.inflate(R.layout.lay_fixtures, container, false);
		fixtureFragments = new Vector<MenuFixturesListFragment>();

		ButtonPagerIndicator tab = (ButtonPagerIndicator) v.findViewById(R.id.pager_tab);
		// A value of -1 means the user follows no team.
		int followedTeamId = getUserModel(getActivity()).getFollowedTeamId();
		if (followedTeamId != -1) {
			MenuFixturesListFragment fragment;
			String followedTeamName = getDataModel(getActivity()).getTeam(getUserModel(getActivity()).getFollowedTeamId()).getShortName();
			
			// Page IDs 0 and 1 are passed to newInstance. Page 0 is titled with the followed team
			// and page 1 with the fixtures or results label.
			for (int i = 0; i < 2; i++) {
				fragment = MenuFixturesListFragment.newInstance(i, frag_type);
				fixtureFragments.add(fragment);
			}
			mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fixtureFragments, followedTeamName);
		} else {
			MenuFixturesListFragment fragment = MenuFixturesListFragment.newInstance(FRAGMENT_ID_ALL, frag_type);
			fixtureFragments.add(fragment);

			mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fixtureFragments);
			tab.setVisibility(View.GONE);
		}

		pager = (ViewPager) v.findViewById(R.id.viewpager);
		pager.setAdapter(mPagerAdapter);
		// The indicator is bound only in the two-page case; in the one-page case it was hidden
		// above.
		if (followedTeamId != -1) {
			tab.setViewPager(pager);
		} 

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle bun = getArguments();
		
		// When the fragment is opened with a match ID in its arguments, the match screen is pushed
		// on top straight away, flagged with PUSH_FLOW.
		if(bun != null && bun.containsKey(MatchFragment.MATCH_ID))
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean(MatchFragment.PUSH_FLOW, true);
			bundle.putInt(MatchFragment.MATCH_ID, bun.getInt(MatchFragment.MATCH_ID));
			Utils.setFragment(MatchFragment.class, bundle, true, this);
		}
	}

	/**
	 * Returns fixtures by default; an override returning FRAGMENT_TYPE_RESULTS switches the pages,
	 * indicator label and title to results.
	 */
	protected int getFragmentType() {
		return FRAGMENT_TYPE_FIXTURES;
	}

	private void readBundle() {
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh(getActivity(), false);
	}
	
	@Override
	public void refresh(Context context, boolean issue_request) {
		// Until onCreateView has returned a view there is no pager or adapter to refresh, so
		// nothing happens.
		if (getView() != null) {
			readBundle();

			// ask for live matches again
			if (!issue_request) {
				Intent intent = new Intent(getActivity(), MatchStatusService.class);
				intent.setAction(MatchStatusService.INTENT_LIVE_MATCHES);
				getActivity().startService(intent);
			}
			setNavBarTitle(frag_type == FRAGMENT_TYPE_FIXTURES ? R.string.fragment_title_fixtures : R.string.fragment_title_results, true);

			refreshMatchesAdapterFragments(context, issue_request);
		}
	}
	
	
	
	/**
	 * Rebuilds the tag FragmentPagerAdapter gives each page it adds, from the pager's view ID and
	 * the item ID, which by default equals the position. For example, pager ID 5 and position 1
	 * give android:switcher:5:1.
	 */
	private static String makeFragmentName(int viewId, int position){
		return "android:switcher:" + viewId + ":" + position;
	}
	
	public void refreshMatchesAdapterFragments (Context context, boolean issue_request){
		for (int i = 0; i < mPagerAdapter.getCount(); i++){
			String name = makeFragmentName(pager.getId(), i);
			MenuFixturesListFragment viewPagerFragment = (MenuFixturesListFragment)getChildFragmentManager().findFragmentByTag(name);
			// Pages the adapter has not yet instantiated are not found, and they are skipped.
			if(viewPagerFragment != null){
				viewPagerFragment.refresh(context, issue_request);			
			}
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page titles by position; the one-page constructor keeps these defaults.
		 */
		private String[] CONTENT = { "Spurs", getResources().getString(R.string.fixtures_page_indicator_name) };
		private List<MenuFixturesListFragment> fragments;

		public PagerAdapter(FragmentManager fm, List<MenuFixturesListFragment> fragments2) {
			super(fm);
			this.fragments = fragments2;
		}

		public PagerAdapter(FragmentManager fm, List<MenuFixturesListFragment> fragments2, String followed_team) {
			super(fm);
			this.fragments = fragments2;
			CONTENT[0] = followed_team;
			// The second title is the results label for any type other than
			// FRAGMENT_TYPE_FIXTURES.
			CONTENT[1] = getResources().getString(frag_type != FRAGMENT_TYPE_FIXTURES ? R.string.results_page_indicator_name : R.string.fixtures_page_indicator_name);
		}

		@Override
		public Fragment getItem(int pos) {		
			return fragments.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the two-entry title array.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		return new String[] { "#BPL" };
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
		return "Fixtures";
	}


	@Override
	public void setPagerHeight(int newHeight, Fragment caller, int tag) {
		// A null caller always resizes the pager. Otherwise only the page at currentIndex may
		// change the pager's height.
		if  (caller == null  || caller == fixtureFragments.get(currentIndex)) {
			ViewGroup.LayoutParams params = pager.getLayoutParams();
			params.height = newHeight;
			pager.setLayoutParams(params);
		}
	}


}
