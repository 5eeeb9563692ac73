/*
 * Shows one match's header (badges, short names, score) above a list of its events loaded from the
 * server. onCreateView looks the match up by the MATCH_ID argument, onViewCreated attaches
 * EventAdapter and a scroll listener, and onResume calls refresh, which starts a FetchEventTask
 * for newer events; scrolling near the bottom starts one for older events. Each task merges
 * downloaded events into a copy of mEventEntryList, widens the id range held in mFirstEventId and
 * mLastEventId, writes period and score into mMatch, and sorts newest first. onPostExecute then
 * swaps the copy in and notifies the adapter. Each new start, and onPause, cancels the task held
 * in fetchEventTask before replacing or clearing it.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.api.EventListResponse;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class EventFragment extends FootballFragment implements Refreshable, AdapterView.OnItemClickListener {

    /**
     * Argument key for the match id; onCreateView reads it with a default of -1.
     */
    public static final String MATCH_ID = EventFragment.class.getCanonicalName() + ".MATCH_ID";

    /**
     * Fraction of the adapter count that the last visible row must pass to load older events; with
     * 50 rows, a fetch starts once first plus visible exceeds 40.
     */
    private static final float BOTTOM_LIST_POSITION_PERCENT = 0.8f;

    /**
     * Backing list for EventAdapter; it is replaced whole by a task result on the main thread,
     * never edited in place.
     */
    private List<Event> mEventEntryList;
    private EventAdapter mEventAdapter;

    private ImageView mAwayTeamBadgeView;
    private ImageView mHomeTeamBadgeView;
    private TextView mAwayTeamNameView;
    private TextView mHomeTeamNameView;
    private TextView mScoreView;

    private Match mMatch;
    /**
     * Highest and lowest item ids seen so far. They stay null until a response carries a nonzero
     * id, and until then each fetch uses the plain match route.
     */
    private Integer mLastEventId = null;
    private Integer mFirstEventId = null;

    private Handler mMainThreadHandler = null;
    /**
     * Set by any scroll state change and cleared once a fetch starts, so onScroll calls with no
     * prior state change start nothing, and one gesture starts at most one fetch.
     */
    private boolean mScrollStateChanged = false;

    private FetchEventTask fetchEventTask;
    
    private ListView mEventListView;

	private String mTweetDefaultText;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_match_events, container, false);
        mMainThreadHandler = new Handler();
        final Bundle params = getArguments();
        
        // params is dereferenced and setupViews uses mMatch without a null check, so an arguments
        // bundle whose id resolves to a match is required.
        final int match_id = params.getInt(MATCH_ID, -1);
        mMatch = getDataModel(getActivity()).getMatch(match_id);
        
        // Starts empty, so the adapter count is 0 and the first task copies an empty list.
        mEventEntryList = new ArrayList<Event>();
        mEventListView = (ListView) v.findViewById(R.id.lv_events);
        // Must run after mMatch is set, since it reads both teams for badges and names.
        setupViews(v);
        return v;
    }

    private void setupViews(View v) {
    	mHomeTeamBadgeView = (ImageView) v.findViewById(R.id.img_home_team_badge);
    	mAwayTeamBadgeView = (ImageView) v.findViewById(R.id.img_away_team_badge);

    	mHomeTeamNameView = (TextView) v.findViewById(R.id.txt_team_home);
    	mAwayTeamNameView = (TextView) v.findViewById(R.id.txt_team_away);
    	mScoreView = (TextView) v.findViewById(R.id.txt_match_result);

        Utils.setTeamImage(mHomeTeamBadgeView, mMatch.getHomeTeam(getActivity()));
        Utils.setTeamImage(mAwayTeamBadgeView, mMatch.getAwayTeam(getActivity()));

        mHomeTeamNameView.setText(mMatch.getHomeTeam(getActivity()).getShortName());
        mAwayTeamNameView.setText(mMatch.getAwayTeam(getActivity()).getShortName());
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter reads the mEventEntryList field on each call, so assigning a new list and
        // notifying is enough to redraw.
        mEventAdapter = new EventAdapter(getActivity());
        mEventListView.setAdapter(mEventAdapter);
        mEventListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollStateChanged = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows, first visible 10, 7 visible gives 17 > 16, so older events are
                // fetched.
                if (view.getAdapter() != null && mScrollStateChanged && ((firstVisibleItem + visibleItemCount) > (view.getAdapter().getCount() * BOTTOM_LIST_POSITION_PERCENT))) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the
                    // newest task's result reaches the list.
                    if (fetchEventTask != null){
                        fetchEventTask.cancel(true);
                        fetchEventTask = null;
                    }
                    fetchEventTask = new FetchEventTask();
                    // false asks for events before mFirstEventId, which pages backwards.
                    fetchEventTask.execute(false);

                    mScrollStateChanged = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // false makes refresh start a fetch of newer events on every resume, not only the first.
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {

        // setMatchInfo touches mScoreView and resources, so nothing runs before the view exists or
        // after detach.
        if (getView() == null || !isAdded()) return;

        // With request_html true only the match data is refreshed and redrawn, and no event fetch
        // starts.
        if (!request_html) {
            if (fetchEventTask != null){
                fetchEventTask.cancel(true);
                fetchEventTask = null;
            }
            fetchEventTask = new FetchEventTask();
            // true asks for events after mLastEventId, so only newer items come back once a
            // first load has set it.
            fetchEventTask.execute(true);
        }
        getDataModel(getActivity()).refreshMatch(mMatch);
        setMatchInfo();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Cancelling keeps a paused fragment from receiving a list swap, since onPostExecute is
    	// skipped for a cancelled task.
    	if (fetchEventTask != null){
            fetchEventTask.cancel(true);
            fetchEventTask = null;
        }
    }

    public void setMatchInfo() {
        // Live matches use the live colour, and the text reads home first, e.g. "2 - 1".
        mScoreView.setTextColor(getResources().getColor(mMatch.isLiveMatch() ? R.color.event_match_info_live : R.color.event_match_info));
        mScoreView.setText(String.valueOf(mMatch.getHomeTeamScore()) + " - " + String.valueOf(mMatch.getAwayTeamScore()));
    }

    @Override
    protected String getCanonicalName() {
        return EventFragment.class.getCanonicalName();
    }

    @Override
    protected void onRefreshButtonPressed() {
        
    }

    @Override
    protected String getFlurryScreenName() {
        return "Match Events";
    }

    @Override
    protected boolean logEnterToFlurry() {
        return false;
    }

	@Override
	protected String[] getTweetInitialTextArray() {
		// Built once per instance from both abbreviations, e.g. "#ABC #XYZ", and cached in the
		// field afterwards.
		if (mTweetDefaultText == null) {
			mTweetDefaultText = "#" + mMatch.getHomeTeam(getActivity()).getAbbreviation() + " #" + mMatch.getAwayTeam(getActivity()).getAbbreviation();
		}
		return new String[]{mTweetDefaultText};
	}
	
    /**
     * Takes one Boolean: true fetches events after mLastEventId, false fetches events before
     * mFirstEventId. doInBackground writes mMatch, mLastEventId and mFirstEventId from the
     * background thread.
     */
    private class FetchEventTask extends AsyncTask<Boolean, Void, List<Event>> {

        @Override
        protected List<Event> doInBackground(Boolean... params) {
            boolean fetchNewEvents = params[0];
            String url;
            // Merging into a copy leaves the list on screen untouched; when parsing finds no items
            // this copy is returned unchanged.
            List<Event> response = new ArrayList<Event>(mEventEntryList);

            // A null result makes onPostExecute return without changes.
            if (mMatch == null) {
                response = null;
                return response;
            }

            try {
                // Either direction uses the plain route until its boundary id is known, then
                // passes the direction flag and that id.
                if (fetchNewEvents) {
                    if (mLastEventId == null) {
                        url = Routes.getMatchEvents(mMatch);
                    } else {
                        url = Routes.getMatchEvents(mMatch, fetchNewEvents, mLastEventId);
                    }
                } else {
                    if (mFirstEventId == null) {
                        url = Routes.getMatchEvents(mMatch);
                    } else {
                        url = Routes.getMatchEvents(mMatch, fetchNewEvents, mFirstEventId);
                    }
                }

                StringBuilder responseBuilder = new StringBuilder();

                HttpRequest httpRequest = HttpRequest.get(url);
                httpRequest.acceptJson();
                httpRequest.receive(responseBuilder);

                String result = responseBuilder.toString();

                // Checked after the blocking download; a cancelled task or detached fragment
                // returns null, so nothing is merged or shown.
                if (isCancelled() || !isAdded()) {
                    return null;
                }

                EventListResponse eventListResponse = GsonUtils.fromJson(result, EventListResponse.TYPE);

                if (eventListResponse == null ||
                        eventListResponse.match_banter_items == null ||
                        eventListResponse.match_banter_items.banter_items == null) {
                    // keep the current events when no items came back
                    return response;
                }

                // Period and score go into mMatch before events are merged, so the setMatchInfo
                // call in onPostExecute shows them.
                if (eventListResponse.match_banter_items.match_status != null) {
                    mMatch.updatePeriodWithBanterStatus(eventListResponse.match_banter_items.match_status);
                    getDataModel(getActivity()).updateMatch(mMatch);
                }

                if (eventListResponse.match_banter_items.teams != null) {
                	// Assumes both home_team and away_team are present whenever teams is.
                	int homeScore = eventListResponse.match_banter_items.teams.home_team.score;
                	int awayScore = eventListResponse.match_banter_items.teams.away_team.score;
                	mMatch.setHomeTeamScore(homeScore);
                	mMatch.setAwayTeamScore(awayScore);
                	getDataModel(getActivity()).updateMatch(mMatch);
                }

                // Zero means no id. The range only widens: with mLastEventId 120 and a response id
                // of 115, it stays 120.
                if (eventListResponse.match_banter_items.last_banter_item_id != 0) {
                    if (mLastEventId == null ||
                            eventListResponse.match_banter_items.last_banter_item_id > mLastEventId) {
                        mLastEventId = eventListResponse.match_banter_items.last_banter_item_id;
                    }
                }
                // Mirror of the check above: mFirstEventId only moves to a smaller id.
                if (eventListResponse.match_banter_items.first_banter_item_id != 0) {
                    if (mFirstEventId == null ||
                            eventListResponse.match_banter_items.first_banter_item_id < mFirstEventId) {
                        mFirstEventId = eventListResponse.match_banter_items.first_banter_item_id;
                    }
                }

                // List.contains compares with Event.equals, so items already held are not added
                // twice. Deleted items in a response are skipped, but ones already in the list
                // stay.
                for (Event event : eventListResponse.match_banter_items.banter_items) {
                    if (!event.isDeleted() && !response.contains(event))
                        response.add(event);
                }

                // Sort events to have the last events at the begining
                Collections.sort(response, EVENTS_COMPARATOR);
            } catch (Exception e) {
                // Network, parsing and sorting errors, including a bad match time in the
                // comparator, are logged, and the copy is returned as merged so far.
                Utils.logException(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(final List<Event> response) {
            super.onPostExecute(response);

            // A null or empty result leaves the displayed list as it is.
            if (getActivity() == null || response == null || response.size() == 0) return;

            // Defers the swap to a later main-thread message, so the activity check is repeated
            // inside.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || response == null || mEventEntryList == null || mEventEntryList == null) return;

                    setMatchInfo();
                    // Assignment must come before the notify, because the adapter reads the field
                    // when it redraws.
                    mEventEntryList = response;
                    mEventAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Renders rows straight from mEventEntryList. getItem returns null and getItemId 0, so row
     * data comes only through the list.
     */
    public class EventAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EventAdapter(Context context) {
            refetchData();
            mInflater = LayoutInflater.from(context);
        }

        void refetchData() {
        }

        @Override
        public int getCount() {
            return mEventEntryList == null ? 0 : mEventEntryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View vi;
            final Event record;
            final ViewHolder holder;

            //  Inflate component if necessary
            if (convertView == null) {
                // Rows are inflated without a parent and reused through the ViewHolder tag set
                // below.
                vi = mInflater.inflate(R.layout.row_match_event, null);

                holder = new ViewHolder();
                holder.imgEvent = (ImageView) vi.findViewById(R.id.img_event);
                holder.txtDesc = (RobotoTV) vi.findViewById(R.id.txt_desc);
                holder.txtTime = (RobotoTV) vi.findViewById(R.id.txt_time);
                holder.divider = vi.findViewById(R.id.divider);

                vi.setTag(holder);
            }
            //  Or get current component if already exists
            else {
                vi = convertView;
                holder = (ViewHolder) vi.getTag();
            }

            //  Fill component
            record = mEventEntryList.get(position);

            // The first row hides its divider, so the top item has no line above it.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            holder.txtTime.setText(MatchTimeHelper.getTimeString(record));
            holder.txtDesc.setText(record.getComment());
            holder.imgEvent.setImageResource(record.getIconNonClickableResource());

            return vi;
        }
    }
    
    static class ViewHolder {
    	RobotoTV txtTime;
    	RobotoTV txtDesc;
    	ImageView imgEvent;
    	View divider;
    }
    
	/**
	 * Orders newest first: larger period id first, then larger minute, then larger second. Times
	 * are read as "minutes:seconds"; an event with no time gets -1 for both, so it sorts after
	 * timed events in the same period. Example: "45:10" against "12:00" in one period gives -1, so
	 * 45:10 comes first.
	 */
	private static final Comparator<Event> EVENTS_COMPARATOR = new Comparator<Event>() {
		@Override
		public int compare(Event lhs, Event rhs) {
			int cmp;
			final int lperiod = Match.getPeriodIdFromString(lhs.getPeriod());
			final int rperiod = Match.getPeriodIdFromString(rhs.getPeriod());
			int lmin = (lhs.getMatchTime() == null) ? -1 : Integer.parseInt(lhs.getMatchTime().split(":")[0]);
			int rmin = (rhs.getMatchTime() == null) ? -1 : Integer.parseInt(rhs.getMatchTime().split(":")[0]);
			// The second field needs a colon in the time; a missing part or non-number throws,
			// which the task's catch block logs.
			int lsec = (lhs.getMatchTime() == null) ? -1 : Integer.parseInt(lhs.getMatchTime().split(":")[1]);
			int rsec = (rhs.getMatchTime() == null) ? -1 : Integer.parseInt(rhs.getMatchTime().split(":")[1]);
			if (lperiod < rperiod) cmp = 1;
			else if (lperiod > rperiod) cmp = -1;
			else { // If lperiod == rperiod
				if (lmin < rmin) cmp = 1;
				else if (lmin > rmin) cmp = -1;
				else { // If lmin == rmin
					cmp = lsec < rsec ? 1 : (lsec > rsec ? -1 : 0);
				}
			}
			return cmp;
		}
	};
}
