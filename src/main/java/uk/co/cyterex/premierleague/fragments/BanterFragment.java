/*
 * Shows a feed of banter items (tweets and match events) for a match, a team or the league, as
 * chosen by the parent BanterCompoundFragment. A Timer started in onResume runs getNewTweets on
 * the main thread every 30 seconds, and getOldTweets runs when the view asks for more rows at its
 * end. Each request runs a FetchBanterTask, which downloads and parses JSON in the background,
 * widens the newest and oldest ids, keeps tweets and files events, and in fans view merges in
 * Twitter timeline items. Its onPostExecute hands the page to onNewTweetsFetched or
 * onOldTweetsFetched. onPause stops the timer and cancels both tasks.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.model.api.BanterResponse;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Hashtag;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BanterView;

public class BanterFragment extends FootballFragment implements Refreshable, BanterView.BanterCallbacks {

    /**
     * Used in milliseconds as the timer period, and divided by 1000 in onNewTweetsClick to give a
     * first delay of 30 seconds.
     */
    private static final int FETCH_NEW_TWEETS_INTERVAL = 30 * 1000; //get new tweets every 30 seconds
	private BanterView mBanterView;
    private Timer mFetchTweetsTimer = null;
    /**
     * Kept so onPause can cancel it; a new task is created on every timer tick.
     */
    private FetchBanterTask mFetchNewTweetsTask = null;
    /**
     * Non-null while a page of older items is loading, which makes getOldTweets skip further
     * requests; onOldTweetsFetched and onPause clear it.
     */
    private FetchBanterTask mFetchOldTweetsTask = null;
    /**
     * Stays null until the first non-empty page of new items arrives, and that null state decides
     * whether onNewTweetsFetched shows a page or queues it.
     */
    private List<BanterItem> mTweetList = null; //we use this as storage - a list of OLD tweets, downloaded when scrolling down
    private List<BanterItem> mNewTweetList = null; //all of the new items go here, and then are appended to mTweetList
    /**
     * Creation time of the newest event in mEventsLUT, recomputed by the background task; used
     * when the first row is visible.
     */
    private Long mNewestEventKey = 0L;
    /**
     * Creation time of the event last passed to parent.changeEvent, compared so the same event is
     * not sent twice in a row.
     */
    private Long mCurrentEventKey = 0L;
    /**
     * Events keyed by creation time; written from doInBackground and read on the main thread by
     * updateEventView.
     */
    private Map<Long, BanterItem> mEventsLUT = new ConcurrentHashMap<Long, BanterItem>();
    /**
     * Time of the last non-empty page of new items; the connection error bar shows the seconds
     * since then. It starts one second before creation.
     */
    private long mLastFetchTimestamp = Calendar.getInstance().getTimeInMillis() - 1000;
    /**
     * Only ever raised, in parseResponse(Body), to the largest last_banter_item_id seen.
     */
    private Long mNewestTweetId = null; //required to get only the NEW tweets
    /**
     * Only ever lowered, to the smallest first_banter_item_id seen; while it is null getOldTweets
     * does nothing.
     */
    private Long mOldestTweetId = null;
    private boolean mFansView = false; //FansView means that this is fans banter view. Triggers are shown, and if match is underway, current event is displayed at the top
    /**
     * Hashtag names of the teams being shown, passed to the Twitter timeline call; null when no
     * hashtags were found, which includes every league feed.
     */
    private List<String> mHashtagFilterList = null;
    /**
     * Status id passed to the timeline call as its starting point; it begins as the current time
     * in seconds and is replaced after each timeline merge.
     */
    private long mNewsetTimelineTweetStatusId = Calendar.getInstance().getTimeInMillis() / 1000;
    /**
     * Set by onUrlClick; while set, the next onBanterItemClick opens nothing and resets it.
     */
    private boolean mBlockRowClick = false;
    /**
     * When the argument is absent it holds -1 rather than null, so the lookup still runs once and
     * simply finds nothing.
     */
    private Long mInitialTweetId = null; //if this is set, the view has to scrool to this tweet for the next 30 new tweets (once)
    /**
     * Last first-visible index handled by onScroll; -1 makes the first call always count as a
     * change.
     */
    private int mFirstVisibleItem = -1;
    /**
     * Created in onCreateView on the main thread, so onPostExecute can post work to it.
     */
    private Handler mMainThreadHandler = null;

	/**
	 * Reads the fans view flag, the hashtag list and the tweet to scroll to only when arguments
	 * were given.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainThreadHandler = new Handler();
		View v = inflater.inflate(R.layout.lay_match_banter, container, false);
		mBanterView = (BanterView)v.findViewById(R.id.match_banter);
        Bundle argumentsBundle = getArguments();
        if (argumentsBundle!=null) {
            mFansView = argumentsBundle.getBoolean("fansview", false);
            createHashtagQueryString();
            mInitialTweetId = argumentsBundle.getLong(BanterCompoundFragment.SCROLL_TO_TWEET, -1);
        }
		setupClickListeners(v);
		return v;
	}

    /**
     * Needs the fragment to be added and its parent to be a BanterCompoundFragment. A match feed
     * gathers the home and away team hashtags, a team feed that team's hashtags, and a league feed
     * none; only the names are kept.
     */
    private void createHashtagQueryString() {
        if (isAdded()) {
            List<Hashtag> hashtags = new ArrayList<Hashtag>();
            switch (((BanterCompoundFragment)getParentFragment()).getBanterType()) {
                case BanterCompoundFragment.MATCH_BANTER_TYPE:
                    List<Hashtag> homeTeamTags = getDataModel(getActivity()).getAllHashtags(((BanterCompoundFragment)getParentFragment()).getMatch().getHomeTeam(getActivity()));
                    if (homeTeamTags != null) {
                        hashtags.addAll(homeTeamTags);
                    }
                    List<Hashtag> awayTeamTags = getDataModel(getActivity()).getAllHashtags(((BanterCompoundFragment)getParentFragment()).getMatch().getAwayTeam(getActivity()));
                    if (awayTeamTags != null) {
                        hashtags.addAll(awayTeamTags);
                    }
                    break;
                case BanterCompoundFragment.TEAM_BANTER_TYPE:
                    List<Hashtag> teamTags = getDataModel(getActivity()).getAllHashtags(((BanterCompoundFragment)getParentFragment()).getTeam());
                    if (teamTags != null) {
                        hashtags.addAll(teamTags);
                    }
                    break;
                case BanterCompoundFragment.LEAGUE_BANTER_TYPE:
                    break;
            }
            if (hashtags.size() == 0) {
                mHashtagFilterList = null;
            } else {
                mHashtagFilterList = new ArrayList<String>();
                for (int i = 0; i < hashtags.size(); i++) {
                    Hashtag hashtag = hashtags.get(i);
                    mHashtagFilterList.add(hashtag.getName());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view reports scrolls, row and link taps, the end of the list and taps on its
        // notifications through these callbacks.
        mBanterView.setCallback(this);
    }

    private void setupClickListeners(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh returns without changing anything here; fetching is driven by the timer below.
		refresh(getActivity(), false);
        // A lag of 0 makes the first fetch run at once; startAutoUpdateTimer cancels any timer
        // still running.
        startAutoUpdateTimer(0);
	}

    /**
     * Appends an older page at the end of the list. Clearing mFetchOldTweetsTask lets the next
     * end-of-list callback request another page; if either list is null the page is dropped and
     * the field stays set.
     */
    private void onOldTweetsFetched(List<BanterItem> tweets) {
        if (mTweetList != null && tweets != null) { //should never happen
            mTweetList.addAll(tweets);
            mBanterView.setEntryList(mTweetList);
            mFetchOldTweetsTask = null;
        }
    }

    /**
     * The first page becomes the shown list. Later pages are queued newest first: with 5 items
     * waiting and a new page of 3, the 3 are put at the front and the bar shows 8.
     */
    private void onNewTweetsFetched(List<BanterItem> tweets) {
        if (mTweetList == null) {
            mTweetList = tweets;
            mBanterView.setEntryList(mTweetList);

            if (mInitialTweetId != null) {
                int position = -1;
                //see if this tweet exists in the next 30
                for (int i=0;i<30 && i < mTweetList.size();i++) {
                    // Only the first 30 rows are searched; a match at index 0 needs no scroll
                    // because the list starts at the top.
                    BanterItem banterItem = mTweetList.get(i);
                    if (banterItem.getStatusId().equals(mInitialTweetId)) {
                        position = i;
                        break;
                    }
                }
                if (position > 0) {
                    mBanterView.scrollToPosition(position);
                }
                // Cleared even when the tweet was not found, so later pages never scroll.
                mInitialTweetId = null; //we in any case only do this once
            }

        } else { //don't show in lictView. Show instead "NEW TWEETS" notification bar in the list header
            if (mNewTweetList == null) {
                mNewTweetList = tweets;
            } else {
                mNewTweetList.addAll(0, tweets);
            }
            mBanterView.showNewTweetsNotification(mNewTweetList.size());
        }
    }

    /**
     * The first run waits lagSeconds * 1000 ms (a lag of 30 gives 30000 ms), then runs every
     * FETCH_NEW_TWEETS_INTERVAL. The TimerTask runs on the Timer's own thread, so it hands
     * getNewTweets to the main thread, where its AsyncTask is started.
     */
    private void startAutoUpdateTimer(int lagSeconds) {
        stopAutoUpdateTimer();
        mFetchTweetsTimer = new Timer();
        mFetchTweetsTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                getNewTweets();
                            }
                        });
                    }
                }, lagSeconds * 1000, FETCH_NEW_TWEETS_INTERVAL);
    }

    /**
     * Returns the largest key not above ceilValue, or Long.MIN_VALUE when none qualifies, which
     * then finds no event in the map. Example: keys 100, 250 and 400 with a ceiling of 300 give
     * 250.
     */
    private Long findMaxEventId(Set<Long> set, Long ceilValue) {
        Long maxValue = Long.MIN_VALUE;
        for (Long value : set) {
            if (value > maxValue && value <= ceilValue) {
                maxValue = value;
            }
        }
        return maxValue;
    }

    /**
     * Acts only for a match feed in fans view. It takes the event created at exactly this time,
     * else the latest one before it, and tells the parent only when it differs from the event
     * shown now.
     */
    private void updateEventView(long timestamp) {
        BanterCompoundFragment parent = (BanterCompoundFragment) getParentFragment();
        if (parent.getBanterType() == BanterCompoundFragment.MATCH_BANTER_TYPE && mFansView) {
            BanterItem eventItem = mEventsLUT.get(timestamp);
            if (eventItem == null) {
                eventItem = mEventsLUT.get(findMaxEventId(mEventsLUT.keySet(), timestamp));
            }
            if (eventItem != null && !mCurrentEventKey.equals(eventItem.getCreatedAt())) {
                parent.changeEvent(new Event(eventItem));
                mCurrentEventKey = eventItem.getCreatedAt();
            }
        }
    }

    /**
     * Without a newest id the first page is requested; afterwards the route gets true and
     * mNewestTweetId, where getOldTweets passes false and the oldest id.
     */
    private void getNewTweets() {
        BanterCompoundFragment parent = (BanterCompoundFragment) getParentFragment();
        String url = null;
        switch (parent.getBanterType()) {
            case BanterCompoundFragment.MATCH_BANTER_TYPE:
                if (mNewestTweetId == null) {
                    if (mFansView) {
                        url = Routes.getFanMatchBanterItems(parent.getMatch());
                    } else {
                        url = Routes.getOfficialMatchBanterItems(parent.getMatch());
                    }
                } else {
                    if (mFansView) {
                        url = Routes.getFanMatchBanterItems(parent.getMatch(), true, mNewestTweetId);
                    } else {
                        url = Routes.getOfficialMatchBanterItems(parent.getMatch(), true, mNewestTweetId);
                    }
                }
                break;
            case BanterCompoundFragment.TEAM_BANTER_TYPE:
                if (mNewestTweetId == null) {
                    if (mFansView) {
                        url = Routes.getFanTeamBanterItems(parent.getTeam());
                    } else {
                        url = Routes.getOfficialTeamBanterItems(parent.getTeam());
                    }
                } else {
                    if (mFansView) {
                        url = Routes.getFanTeamBanterItems(parent.getTeam(), true, mNewestTweetId);
                    } else {
                        url = Routes.getOfficialTeamBanterItems(parent.getTeam(), true, mNewestTweetId);
                    }
                }
                break;
            case BanterCompoundFragment.LEAGUE_BANTER_TYPE:
                if (mNewestTweetId == null) {
                    url = Routes.getLeagueBanterItems();
                } else {
                    url = Routes.getLeagueBanterItems(true, mNewestTweetId);
                }

                break;
        }
        // The true flag makes the result count as new items in onPostExecute and enables the
        // timeline merge for fans view.
        mFetchNewTweetsTask = new FetchBanterTask(true);
        mFetchNewTweetsTask.execute(url);
    }

    /**
     * Runs only once an oldest id is known and no older page is loading.
     */
    private void getOldTweets() {
        if (mOldestTweetId != null && mFetchOldTweetsTask == null) {
            BanterCompoundFragment parent = (BanterCompoundFragment) getParentFragment();
            String url = null;
            switch (parent.getBanterType()) {
                case BanterCompoundFragment.MATCH_BANTER_TYPE:
                    if (mFansView) {
                        url = Routes.getFanMatchBanterItems(parent.getMatch(), false, mOldestTweetId);
                    } else {
                        url = Routes.getOfficialMatchBanterItems(parent.getMatch(), false, mOldestTweetId);
                    }
                    break;
                case BanterCompoundFragment.TEAM_BANTER_TYPE:
                    if (mFansView) {
                        url = Routes.getFanTeamBanterItems(parent.getTeam(), false, mOldestTweetId);
                    } else {
                        url = Routes.getOfficialTeamBanterItems(parent.getTeam(), false, mOldestTweetId);
                    }
                    break;
                case BanterCompoundFragment.LEAGUE_BANTER_TYPE:
                    url = Routes.getLeagueBanterItems(false, mOldestTweetId);
                    break;
            }
            mFetchOldTweetsTask = new FetchBanterTask(false);
            mFetchOldTweetsTask.execute(url);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and
     * startAutoUpdateTimer makes a new one.
     */
    private void stopAutoUpdateTimer() {
        if (mFetchTweetsTimer != null) {
            mFetchTweetsTimer.cancel();
            mFetchTweetsTimer = null;
        }
    }

	@Override
	public void refresh(Context context, boolean request_html) {

		if (getView() == null)
			return;
	}

	/**
	 * A cancelled AsyncTask does not reach onPostExecute, so no page arrives after pause; the
	 * fields are cleared so getOldTweets can start again after resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
        stopAutoUpdateTimer();
        if (mFetchNewTweetsTask != null) {
            mFetchNewTweetsTask.cancel(true);
            mFetchNewTweetsTask = null;
        }
        if (mFetchOldTweetsTask != null) {
            mFetchOldTweetsTask.cancel(true);
            mFetchOldTweetsTask = null;
        }
	}

    /**
     * Row 0 shows the newest event; any other row shows the event at or before that tweet's
     * creation time, if the index is inside mTweetList.
     */
    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mFansView && mFirstVisibleItem != firstVisibleItem) { //only update event view for Fansview, not if the same first item
            if (firstVisibleItem == 0) {
                updateEventView(mNewestEventKey);
            }  else if (mTweetList != null && mTweetList.size() > firstVisibleItem) {
                BanterItem firstVisibleTweet = mTweetList.get(firstVisibleItem);
                updateEventView(firstVisibleTweet.getCreatedAt());
            }
            mFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Opens the tweet in SingleTweetFragment on the back stack, with the parent's default tweet
     * text.
     */
    @Override
    public void onBanterItemClick(BanterItem item) {
        if (!mBlockRowClick) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SingleTweetFragment.EXTRA_ARG_BANTER_ITEM, item);
            bundle.putString(SingleTweetFragment.EXTRA_ARG_DEFAULT_TWEET_TEXT, ((BanterCompoundFragment) getParentFragment()).getDefaultTweetText());
            ((MainActivity) getActivity()).setFragment(SingleTweetFragment.class, bundle, MainActivity.MODE_ADD_TO_STACK, 400);
        } else {
            mBlockRowClick = false; //do this only the first time
        }
    }

    /**
     * Logs the tapped link and the user login to Flurry, then opens the link in BrowserFragment on
     * the back stack.
     */
    @Override
    public void onUrlClick(final String link) {
        if (isAdded()) {
            FlurryAgent.logEvent("Tap Link", new HashMap<String, String>() {
                private static final long serialVersionUID = 2820135389224951832L;

                {
                    Utils.log("Flurry", " Tap Link - link " + link + " UserID " + getUserModel(getActivity()).getLogin());
                    put("Link", link);
                    put("UserID", "" + getUserModel(getActivity()).getLogin());
                }
            });

            // Makes the next onBanterItemClick open nothing.
            mBlockRowClick = true;
            Bundle bundle = new Bundle();
            bundle.putString("url_link", link);
            bundle.putString(BrowserFragment.EXTRA_ARG_DEFAULT_TWEET_TEXT, ((BanterCompoundFragment) getParentFragment()).getDefaultTweetText());
            ((MainActivity) getActivity()).setFragment(BrowserFragment.class, bundle, MainActivity.MODE_ADD_TO_STACK, 400);
        }
    }

    @Override
    public void onUpdateList() {
        getOldTweets();
    }

    /**
     * Moves the queued items to the top of the shown list, creating it if needed, and clears the
     * queue so the bar counts from zero.
     */
    @Override
    public void onNewTweetsClick() {
        if (mNewTweetList != null && mNewTweetList.size() > 0) {
            if (mTweetList == null) {
                mTweetList = new ArrayList<BanterItem>();
            }
            mTweetList.addAll(0, mNewTweetList);
            mNewTweetList = null;
            mBanterView.setEntryList(mTweetList);
        }
        updateEventView(mNewestEventKey);
        startAutoUpdateTimer(FETCH_NEW_TWEETS_INTERVAL / 1000); //don't schedule immediately after we pressed NEW TWEETS
        mBanterView.hideNotification();
        mBanterView.scrollToTop();
    }

    @Override
    public void onConnErrorClick() {
        // Retries at once after a tap on the connection error bar.
        startAutoUpdateTimer(0);
    }

    @Override
    protected String getCanonicalName() {
        return BanterFragment.class.getCanonicalName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        return new String[0];
    }

    @Override
    protected void onRefreshButtonPressed() {
    }

    @Override
    protected boolean logEnterToFlurry() {
        return false;
    }

    @Override
    protected String getFlurryScreenName() {
        return "";
    }

    /**
     * One task per request; the flag picks which list receives the result and whether timeline
     * tweets are merged.
     */
    private class FetchBanterTask extends AsyncTask<String, Void, List<BanterItem>> {

        private boolean mFetchingNewTweets = false;

        public FetchBanterTask(boolean fetchingNewTweets) {
            super();
            mFetchingNewTweets = fetchingNewTweets;
        }

        /**
         * Downloads the URL as JSON, parses it, updates the match for a match feed, keeps tweets,
         * files events and sorts the result. On an exception the list built so far, or null, is
         * returned and the view shows a connection error.
         */
        @Override
        protected List<BanterItem> doInBackground(String... params) {
            List<BanterItem> banterItems = null;
            try {
                String banterUrl = params[0];
                StringBuilder responseBuilder = new StringBuilder();
                HttpRequest request = HttpRequest.get(banterUrl);
                request.acceptJson();
                request.receive(responseBuilder);
                String response = responseBuilder.toString();
                // Checked after the download so a detached or cancelled task stops before parsing
                // and changing any state.
                if (!isAdded() || isCancelled()) {
                    return null;
                }
                BanterResponse banterResponse = GsonUtils.fromJson(response, BanterResponse.TYPE);

                BanterCompoundFragment parent = (BanterCompoundFragment)getParentFragment();
                // For the match type the response also carries match status and scores. These are
                // written into the match and the data model from this background thread.
                if (parent != null && parent.getBanterType() == BanterCompoundFragment.MATCH_BANTER_TYPE) {
                    Match match = parent.getMatch();
                    match.updatePeriodWithBanterStatus(banterResponse.match_banter_items.match_status);
                    if (banterResponse.match_banter_items.teams != null) {
                        int homeScore = banterResponse.match_banter_items.teams.home_team.score;
                        int awayScore = banterResponse.match_banter_items.teams.away_team.score;
                        match.setHomeTeamScore(homeScore);
                        match.setAwayTeamScore(awayScore);
                    }
                    getDataModel(getActivity()).updateMatch(match);
                }

                List<BanterItem> tempBanterItems = parseResponse(banterResponse);
                banterItems = new ArrayList<BanterItem>(30);
                for (BanterItem banterItem : tempBanterItems) {
                    // Only these two types are shown as rows; every other type is an event.
                    if (banterItem.getType().equals("tweet") || banterItem.getType().equals("officialtweet")) {
                        banterItems.add(banterItem);
                    } else {
                        // non-tweet items are events, kept aside for the fans view
                        if (mFansView) {
                            // Events with deleted set to 1 are not stored.
                            if (banterItem.getDeleted() != 1) {
                                mEventsLUT.put(banterItem.getCreatedAt(), banterItem);
                            }
                        }
                    }
                }

                // Ceiling Long.MAX_VALUE gives the largest key among all events stored so far.
                if (mEventsLUT.size() > 0 && mFansView) {
                    mNewestEventKey = findMaxEventId(mEventsLUT.keySet(), Long.MAX_VALUE);
                }

                Collections.sort(banterItems, BanterItem.COMPARATOR);

                // Timeline tweets are merged only for fans view and only into new items.
                if (mFansView && mFetchingNewTweets) {
                    List<BanterItem> timelineItems = getTwitterWrapper(getActivity()).getTimeline(mHashtagFilterList, banterItems, mNewsetTimelineTweetStatusId);
                    if (timelineItems != null && timelineItems.size() > 0) {
                        Collections.sort(timelineItems, BanterItem.COMPARATOR);
                        // After sorting, the first item's status id becomes the starting point for
                        // the next timeline call.
                        mNewsetTimelineTweetStatusId = timelineItems.get(0).getStatusId();
                        for (BanterItem banterItem : timelineItems) {
                            // Tweets by authors the user has blocked are dropped.
                            if (!getUserModel(getActivity()).isTwitterUserBlocked(banterItem.getAuthorId())) {
                                banterItems.add(banterItem);
                            }
                        }
                        Collections.sort(banterItems, BanterItem.COMPARATOR);
                    }
                }

            } catch (final Exception e) {
                // With no activity there is no main thread to show the error on, so null is
                // returned.
                if (getActivity() == null || e == null) {
                    return null;
                }
                Utils.logException(e);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBanterView != null) {
                            // Shows the seconds since the last good fetch; a fetch 95,000 ms ago
                            // shows 95.
                            mBanterView.showConnectionErrorNotification((Calendar.getInstance().getTimeInMillis() - mLastFetchTimestamp) / 1000);
                        }
                    }
                });
            }
            return banterItems;
        }


        /**
         * Picks the match, team or league body by the parent's feed type; a null response gives
         * null.
         */
        private List<BanterItem> parseResponse(BanterResponse response) {
            List<BanterItem> banterItems = null;
            if (response == null) {
                return null;
            }

            switch (((BanterCompoundFragment)getParentFragment()).getBanterType()) {
                case BanterCompoundFragment.MATCH_BANTER_TYPE:
                    banterItems = parseResponse(response.match_banter_items);
                    break;
                case BanterCompoundFragment.TEAM_BANTER_TYPE:
                    banterItems = parseResponse(response.team_banter_items);
                    break;
                case BanterCompoundFragment.LEAGUE_BANTER_TYPE:
                    banterItems = parseResponse(response.league_banter_items);
                    break;
            }

            return banterItems;
        }

        /**
         * Ids only widen the known range: with mNewestTweetId at 500, a last id of 480 leaves it
         * at 500. A body without items changes nothing and gives null.
         */
        private List<BanterItem> parseResponse(BanterResponse.Body body) {
            List<BanterItem> banterItems = null;
            if (body != null && body.banter_items != null) {
                if (body.last_banter_item_id != null) {
                    if (mNewestTweetId == null || mNewestTweetId < body.last_banter_item_id) {
                        mNewestTweetId = body.last_banter_item_id;
                    }
                }

                if (body.first_banter_item_id != null) {
                    if (mOldestTweetId == null || mOldestTweetId > body.first_banter_item_id) {
                        mOldestTweetId = body.first_banter_item_id;
                    }
                }

                banterItems = body.banter_items;
                // Reverses the body's own list in place and returns it.
                Collections.reverse(banterItems);
            }
            return banterItems;
        }

        /**
         * A null result means the task stopped early, found a detached fragment or failed, so
         * nothing changes.
         */
        @Override
        protected void onPostExecute(final List<BanterItem> response) {
            super.onPostExecute(response);
            if (getActivity() == null || response == null) {
                return;
            }
            // Already on the main thread; posting runs the update on a later pass of the message
            // loop, where the activity is checked again.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || response == null) {
                        return;
                    }
                    BanterCompoundFragment parent = (BanterCompoundFragment)getParentFragment();
                    if (parent.getBanterType() == BanterCompoundFragment.MATCH_BANTER_TYPE) {
                        // Lets the parent show the score the background task stored in the match.
                        parent.updateMatchScore();
                    }
                    // An empty page hides whatever notification is showing, or shows the bar of new
                    // tweets still waiting, and changes no list.
                    if (response.size() == 0) {
                        if (mNewTweetList == null) {
                            mBanterView.hideNotification();
                        } else {
                            mBanterView.showNewTweetsNotification(mNewTweetList.size());
                        }
                    } else if (mFetchingNewTweets) {
                        onNewTweetsFetched(response);
                        mLastFetchTimestamp = Calendar.getInstance().getTimeInMillis();
                    } else {
                        onOldTweetsFetched(response);
                    }
                }
            });
        }
    }

}
