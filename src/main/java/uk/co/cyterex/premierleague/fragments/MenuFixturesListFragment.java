/*
 * Lists matches under pinned section headers: either every match or only the followed team's, and
 * either past results or upcoming fixtures, as chosen by the id and type in the arguments.
 * onCreateView builds the list and adapter. onResume registers a receiver for live-match
 * broadcasts and refreshes. Each refresh rereads the arguments and starts ReadMatchesTask, which
 * loads matches from the data model off the main thread and then hands the adapter the list plus
 * one section name per match. The adapter groups consecutive matches by section name for its
 * headers, and tapping a row opens the match screen using the match id stored in the row's tag;
 * onPause unregisters the receiver.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.services.MatchStatusService;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.AmazingAdapter;
import uk.co.cyterex.premierleague.views.AmazingListView;

public class MenuFixturesListFragment extends FootballFragment implements Refreshable, AdapterView.OnItemClickListener {
	
	/**
	 * frag_type and frag_id are filled by readBundle and stay 0 when the arguments or their keys
	 * are absent.
	 */
	int							frag_type;
	int							frag_id;
	AmazingListView				listview;
	
	MenuFixturesResultsAdapter	mAdapter;
	private Handler				mMainThreadHandler;

	ArrayList<Match>			mFixtures = new ArrayList<Match>();

	/**
	 * The only action registered; onReceive checks for it again before refreshing.
	 */
	private static final String[]	LIVE_MATCHES_INTENTS = {MatchStatusService.INTENT_LIVE_MATCHES_OK};
	private BroadcastReceiver	mLiveMatchesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String lIntentType = intent.getAction();
			
			if(lIntentType != null) {
				
				if(lIntentType.equals(MatchStatusService.INTENT_LIVE_MATCHES_OK)) {
					// The request_html flag is ignored by refresh, so a live-match broadcast just
					// reloads the list from the data model.
					refresh(context, true);
				}
			}
		}
	};
	
	/**
	 * The keys written here are the ones readBundle reads back, so a renamed key must change in
	 * both places.
	 */
	public static MenuFixturesListFragment newInstance(int index, int type) {
		MenuFixturesListFragment f = new MenuFixturesListFragment();
		Bundle args = new Bundle();
		args.putInt("bundle_fragment_id", index);
		args.putInt("bundle_fragment_type", type);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lay_fixture_list, container, false);
		
		// Created on the thread running onCreateView, the main thread, and used by ReadMatchesTask
		// to post adapter updates.
		mMainThreadHandler = new Handler();
		
		listview = (AmazingListView)v.findViewById(R.id.listview_fixtures);

		readBundle(); //get frag_id & type
		
		mAdapter = new MenuFixturesResultsAdapter(getActivity());
		
		listview.setAdapter(mAdapter);

		// Inflated with the list as parent but not attached; configurePinnedHeader fills in its
		// section title.
		listview.setPinnedHeaderView(inflater.inflate(R.layout.view_fixtures_results_section_item, listview, false));
		
		return v;
	}
	
	private void readBundle()
	{
		Bundle bun = this.getArguments();
		if ( bun != null )
		{
			frag_id = bun.containsKey("bundle_fragment_id") ? bun.getInt("bundle_fragment_id") : 0;
			frag_type = bun.containsKey("bundle_fragment_type") ? bun.getInt("bundle_fragment_type") : 0;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the unregister in onPause, so broadcasts trigger refreshes only while the
		// fragment is resumed.
		Utils.registerReceiver(mLiveMatchesBroadcastReceiver, LIVE_MATCHES_INTENTS, getActivity());	
		
		refresh(getActivity(), false);
	}

	@Override
	public void refresh(Context context, boolean request_html)
	{
		// getView is null before onCreateView has run, and mAdapter and mMainThreadHandler are
		// created there, so no task starts until they exist.
		if ( getView() != null ) {
			readBundle();
			reloadList();
		}
	}
	
	private void reloadList() {
		ReadMatchesTask task = new ReadMatchesTask();
		task.execute();
	}
	
	private class ReadMatchesTask extends AsyncTask<String, Void, List<Match>>
	{
		
		public ReadMatchesTask() {}
		
		@Override
		protected List<Match> doInBackground(String... params) {
			// Only the results type loads past matches; every other type loads upcoming ones. Any
			// frag_id other than FRAGMENT_ID_ALL restricts the list to the followed team.
			boolean inThePast = frag_type == MenuFixturesFragment.FRAGMENT_TYPE_RESULTS;
			// When the fragment is detached, the task returns null and onPostExecute leaves the
			// list unchanged.
			if ( isAdded() && getActivity() != null )
				if(frag_id == MenuFixturesFragment.FRAGMENT_ID_ALL)
					return getDataModel(getActivity()).getMatchList(inThePast);
				else{
					int lFollowedTeamID = getUserModel(getActivity()).getFollowedTeamId();
					return getDataModel(getActivity()).getMatchList(getDataModel(getActivity()).getTeam(lFollowedTeamID), inThePast);
				}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final List<Match> matchList) {
			super.onPostExecute(matchList);
			if ( matchList != null ) {
				// One entry per match, in list order, so duplicates are expected; getSections
				// later clears this same list and refills it with one entry per run of equal
				// names.
				final List<String> sectionNames = new ArrayList<String>();
				
				for(int i = 0; i < matchList.size(); i++){
					sectionNames.add(matchList.get(i).getSectionName());
				}
				
				// onPostExecute already runs on the main thread, so posting only defers the swap
				// to the handler's queue; any exception there is swallowed.
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						try {
							if (mAdapter != null) {
								mAdapter.setData(matchList, sectionNames);
								mAdapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
						}
					}
				});
				
			}
		}
	
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		Utils.unregisterReceiver(mLiveMatchesBroadcastReceiver, getActivity());
	}
	
	/**
	 * Row taps are handled by onMatchItemClick, which is set on each row's container in
	 * getAmazingView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
	}
	
	class MenuFixturesResultsAdapter extends AmazingAdapter {
		
		/**
		 * Starts empty so getCount is 0 until the first load.
		 */
		List<Match>					objects = new Vector<Match>();
		List<String>             	 sections = new ArrayList<String>();
		LayoutInflater 				mInflater = null;
		
		ColorStateList             	 colorStateListBlue;
		ColorStateList             	 colorStateListGrey;

		public MenuFixturesResultsAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			colorStateListBlue = getResources().getColorStateList(R.drawable.selector_txt_home_matches_time);
			colorStateListGrey = getResources().getColorStateList(R.drawable.selector_txt_cell_5);
		}

		public MenuFixturesResultsAdapter(Context context, List<Match> matches, List<String> sectionsNames)
		{
			objects = matches;
			sections = sectionsNames;
			mInflater = LayoutInflater.from(context);
			colorStateListBlue = getResources().getColorStateList(R.drawable.selector_txt_home_matches_time);
			colorStateListGrey = getResources().getColorStateList(R.drawable.selector_txt_cell_5);
		}
		
		/**
		 * Stores the caller's lists by reference; the view refreshes only after
		 * notifyDataSetChanged, which the task calls right after this.
		 */
		public void setData(List<Match> matches, List<String> sectionsNames){
			objects = matches;
			sections = sectionsNames;
		}
		
		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Match getItem(int position) {
			// Positions at or past the end yield null here and id 0 in getItemId instead of
			// throwing.
			if(getCount() <= position){
				return null;
			}
			else
				return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			if(getCount() <= position){
				return 0;
			}
			else
				return getItem(position).getId();
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		public void addObject(Match object){
			objects.add(object);
		}
		
		/**
		 * For example, a started match with scores 2 and 1 gives "2 - 1", and a match still at
		 * STATUS_BEFORE_MATCH gives "  V  " whatever the scores.
		 */
		String getResultString(int period, Integer homeScore, Integer awayScore)
		{
			String result = null;
			
			// period 0 means the match has not started yet
			if(period != Match.STATUS_BEFORE_MATCH) {
				result = String.valueOf(homeScore) + " - " + String.valueOf(awayScore);
			}
			else {
				result = "  V  ";
			}
			
			return result;
		}
		
		class ViewHolder {
			ImageView			imgTeamLeft;
	        ImageView			imgTeamRight;
	        RobotoTV			txtTime;
	        RobotoTV			txtResult;
	        RelativeLayout		rowParent;
		}
	    
		/**
		 * Shared by all rows; it reads the match id from the tag set in getAmazingView, and any
		 * failure is printed and the tap ignored.
		 */
		View.OnClickListener onMatchItemClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					Bundle bun = new Bundle();
					bun.putInt(MatchFragment.MATCH_ID, (Integer)v.getTag());
					Utils.setFragment(MatchFragment.class, bun, true, MenuFixturesListFragment.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			// The title shows only for rows that start a section; otherwise the bottom border is
			// shown in its place.
			if (this.getSections() != null && this.getSections().length > 0 && displaySectionHeader) {
				view.findViewById(R.id.sectionName).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view.findViewById(R.id.sectionName);
				lSectionTitle.setText(this.getSections()[this.getSectionForPosition(position)].toString());
				view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.sectionName).setVisibility(View.GONE);
				view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			final Match match = this.getItem(position);
			ViewHolder holder;

			// New rows inflate and look up their child views once; recycled rows reuse the holder
			// stored in their tag at the end of this method.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_fixtures_results_item, null);
				holder.imgTeamLeft = (ImageView) convertView.findViewById(R.id.img_team_left);
		        holder.imgTeamRight = (ImageView) convertView.findViewById(R.id.img_team_right);
		        holder.txtTime = (RobotoTV) convertView.findViewById(R.id.txt_hour);
		        holder.txtResult = (RobotoTV) convertView.findViewById(R.id.txt_v);
		        holder.rowParent = (RelativeLayout)convertView.findViewById(R.id.first_fixture_container);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.imgTeamLeft.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(match.getHomeTeamID()));
			holder.imgTeamRight.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(match.getAwayTeamID()));
			
			holder.txtTime.setText(MatchTimeHelper.getTimeString(match));

			// Time is blue only for live matches; the result is blue for live or not-yet-started
			// matches, so a finished match gets grey in both.
			holder.txtTime.setTextColor(match.isLiveMatch() ? colorStateListBlue : colorStateListGrey);
			holder.txtResult.setTextColor((match.isLiveMatch() || (!match.isLiveMatch() && match.getPeriod() == Match.STATUS_BEFORE_MATCH)) ?
					colorStateListBlue : colorStateListGrey);
			holder.txtResult.setText(getResultString(match.getPeriod(), match.getHomeTeamScore(), match.getAwayTeamScore()));
			
			// The match id put here is what onMatchItemClick reads back.
			holder.rowParent.setTag(match.getId());
			holder.rowParent.setOnClickListener(onMatchItemClick);
			
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// getSections rebuilds the section list on each call, so the title lookup below
			// indexes the freshly grouped names.
			if (this.getSections() == null || this.getSections().length == 0) {
				header.setVisibility(View.GONE);
			} else {
				TextView lSectionTitle = (TextView) header.findViewById(R.id.sectionName);
				lSectionTitle.setText(this.getSections()[this.getSectionForPosition(position)].toString());
			}
		}

		/**
		 * Counts the matches before the first one whose section name matches. For matches in
		 * sections [A, A, B], section 1 (B) gives 2. A name not found gives 0, and an exception
		 * such as an out-of-range section gives sections.size() - 1.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (sections.size() == 0)
				return 0;
			
			try {
				String sectionName = sections.get(section);
				int sectionPosition = 0;
				int position = 0;
				int numberMatches = objects.size();
				
				while (sectionPosition < numberMatches) {
					if(!sectionName.equals(getItem(sectionPosition).getSectionName())){
						position++;
						sectionPosition++;
					}
					else{
						break;
					}
				}

				// section not found in the list
				if(sectionPosition >= numberMatches)
					position = 0;
				
				return position;
			} catch (Exception e) {
				return sections.size() - 1;
			}
		}

		/**
		 * Returns the index of this match's section name in sections, or 0 for a null or unlisted
		 * name; the result is right only after getSections has regrouped the list, as both callers
		 * here ensure.
		 */
		@Override
		public int getSectionForPosition(int position) {
			String sectionName = objects.get(position).getSectionName();
			
			if (sectionName == null)
				return 0;
			
			int sectionPosition = 0;
			
			for(String section : sections){
				if(sectionName.equals(section)){
					return sectionPosition;
				}
				else {
					sectionPosition += 1;
				}
			}
			
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Adds a name only when it differs from the last one added, so names [A, A, B, A]
			// become [A, B, A]; null names are skipped. The null result for an empty list is what
			// bindSectionHeader and configurePinnedHeader check for.
			String previusSection = "<none>";
			sections.clear();
			for(Match match : objects){
				if(match.getSectionName() != null)
					if(!previusSection.equals(match.getSectionName())){
						sections.add(match.getSectionName());
						previusSection = match.getSectionName();
					}
			}
			return sections.size() > 0 ? sections.toArray() : null;
		}

	}
	
	@Override
	protected String getCanonicalName() {
		return null;
	}

	@Override
	protected String getFlurryScreenName() {
		return "";
	}
	
	@Override
	protected boolean logEnterToFlurry() {
		// Entering this list screen is not logged.
		return false;
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		return new String[]{"#BPL"};
	}

	@Override
	protected void onRefreshButtonPressed() {
	}
}
