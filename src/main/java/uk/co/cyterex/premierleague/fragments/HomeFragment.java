/*
 * Builds the home screen: a two-page pager of fixtures and results child fragments, a header that
 * depends on the user's Twitter login and followed team, a current-position widget, two top-player
 * rows from the statistics cache, and a banter promo filled by a background download. refresh(ctx,
 * false) asks MatchStatusService for live matches and redraws the header, widget and top players.
 * The receiver registered while the fragment is started or shown turns the service's success
 * broadcast into refresh(ctx, true), which rebuilds the team lookup and reloads both match lists
 * into the pages. The team SparseArray built in onCreate is shared with the banter sort, which
 * reads team names from it on the task's background thread. Child pages report their height
 * through setPagerHeight, which applies it only for the page currently settled on.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.ViewPagerContainer;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.Consts;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.StatisticsCache;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.model.api.BanterResponse;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.services.MatchStatusService;
import uk.co.cyterex.premierleague.utils.BanterPromoListenerItemClicked;
import uk.co.cyterex.premierleague.utils.ButtonPagerIndicator;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BanterPromoWidget;
import uk.co.cyterex.premierleague.views.CurrentPositionWidget;

/**
 * Home Fragment.
 * Holds objects to switch between Fixtures and Results
 * Checks for live games in progress
 */
public class HomeFragment extends FootballFragment implements Refreshable, ViewPagerContainer {
    /**
     * Row titles indexed by row position: index 0 fills the first child of top_players_container
     * and index 1 the second, so their order must match the rows in the layout.
     */
    ArrayList<String> listTopPlayers = new ArrayList<String>(Arrays.asList("Leading scorer", "Most assists"));
    private PagerAdapter mPagerAdapter;
    /**
     * Maps team id to Team for the current season. It is cleared and refilled by
     * buildTeamSparseArrays, and the banter comparator reads names from it.
     */
    private SparseArray<Team> mCurrentSeasonTeamsArray = new SparseArray<Team>();
    BanterPromoWidget banterPromoWidget;
    /**
     * Both lists are replaced rather than edited by refreshMatchesAdapterFragments and are handed
     * out by getMatchesList.
     */
    List<Match> listMatchesFixtures = new ArrayList<Match>(); // until available, will be an empty list
    List<Match> listMatchesResults = new ArrayList<Match>(); // until available, will be an empty list

    /**
     * Only the success action is registered, and the receiver also checks for it before
     * refreshing.
     */
    private static final String[] LIVE_MATCHES_INTENTS = new String[]
           { MatchStatusService.INTENT_LIVE_MATCHES_OK };
    /**
     * Index of the page the pager last came to rest on. Its default of 0 matches the first page
     * that onCreateView refreshes.
     */
    int fragCurrent;
    ViewPager pager;
    /**
     * Keeps onStart and onHiddenChanged from registering or unregistering the same receiver twice.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so team names are ready for the banter sort that
        // refreshHeaderView starts.
        buildTeamSparseArrays(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_home, container, false);
        // Created here on the main thread. FetchBanterTask.onPostExecute posts the widget update
        // through it.
        mMainThreadHandler = new Handler();

        pager = (ViewPager) v.findViewById(R.id.viewpager);
        // Pages are nested fragments, so they live in the child fragment manager, which is where
        // refreshFragmentAtPosition and refreshMatchesAdapterFragments look them up by tag.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);

        final ButtonPagerIndicator tabIndicator = (ButtonPagerIndicator) v.findViewById(R.id.pager_indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            /**
             * Hack to force a resize of the parent ViewPager on when a page
             * from the FixturesResults has been selected
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has come to rest. The comparison with fragCurrent
                // makes each page change refresh only once. Swiping from page 0 to page 1 gives
                // non-zero offsets until it settles at position 1 with offset 0; 1 differs from 0,
                // so fragCurrent becomes 1 and page 1 is refreshed.
                if (positionOffset == 0 && fragCurrent != position) {
                    fragCurrent = position;
                    refreshFragmentAtPosition(false, fragCurrent);
                }
            }

            @Override
            public void onPageSelected(int pos) {
            }
        });

        setupClickListeners(v);

        banterPromoWidget = (BanterPromoWidget) v.findViewById(R.id.home_banter_promo);
        setupBanterPromo(v);

        // If page 0 has not been attached yet, its tag lookup finds nothing and this call does
        // nothing.
        refreshFragmentAtPosition(false, 0);
        return v;
    }

    private void setupBanterPromo(View v) {
        // Add Banter promo
        banterPromoWidget = (BanterPromoWidget) v.findViewById(R.id.home_banter_promo);
        // The default image set here is the one the widget falls back to.
        banterPromoWidget.setDefaultImageResource(R.drawable.logo_barclays);
        banterPromoWidget.setClickListener(new BanterPromoListenerItemClicked() {

            @Override
            public void banterMsgClicked(BanterItem banterItem) {
                Bundle bundle = new Bundle();
                if (banterItem.getTeamId() == null) {
                    // A global item (no team id) opens the league type with id 0. A club item
                    // opens the team type with its team id.
                    bundle.putInt(BanterCompoundFragment.BANTER_TYPE, BanterCompoundFragment.LEAGUE_BANTER_TYPE);
                    bundle.putInt(BanterCompoundFragment.BANTER_ID, 0);
                } else {
                    bundle.putInt(BanterCompoundFragment.BANTER_TYPE, BanterCompoundFragment.TEAM_BANTER_TYPE);
                    bundle.putInt(BanterCompoundFragment.BANTER_ID, banterItem.getTeamId());
                }
                Utils.setFragment(BanterCompoundFragment.class, bundle, true, HomeFragment.this);

            }

            @Override
            public void banterAvatarClicked(BanterItem banterItem) {
                // The toast and early return happen only while the fragment is attached and no
                // Twitter user is logged on. Otherwise the profile screen opens.
                if (isAdded() && !getTwitterWrapper(getActivity()).isUserLoggedOn(getActivity())) {
                    Toast.makeText(getActivity(), R.string.error_cannot_view_twitter_profile,
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    // For a retweet, the profile opened is that of the retweeted user, not of the
                    // account that retweeted it.
                    long twitter_id = (banterItem.isRetweet()) ? banterItem.getRetweetedUserId() : banterItem.getAuthorId();
                    bundle.putLong(TwitterProfileFragment.TWITTER_ID, twitter_id);
                    Utils.setFragment(TwitterProfileFragment.class, bundle, true, HomeFragment.this);
                }

            }
        });
    }

    private void setupClickListeners(View v) {
        // View all statistics button.
        View btnSeeStatistics = v.findViewById(R.id.show_all_statistics_ref);
        TextView lblSeeStatistics = (TextView) btnSeeStatistics.findViewById(R.id.label);
        // The button comes from a shared layout, so its label is set here in code.
        lblSeeStatistics.setText("See all statistics");
        btnSeeStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setFragment(StatisticsGroupsFragment.class, null, true, HomeFragment.this);
            }
        });
    }

    /**
     * The string resource id is the only argument passed to the ranking screen, under the key
     * bundle_string_res_id. setRow passes each row's statistic title id.
     */
    void showStatRanking(int res_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_string_res_id", res_id);
        Utils.setFragment(StatisticRankingFragment.class, bundle, true, this);

    }

    /**
     * Uses the parent fragment manager, not the child one. The transaction commits only when a
     * fragment with that id exists, and any exception is silently dropped.
     */
    private void removeFragmentWithId(int id) {
        try {
            FragmentManager fragmentMgr = getFragmentManager();
            FragmentTransaction mTransaction = fragmentMgr.beginTransaction();
            Fragment childFragment = fragmentMgr.findFragmentById(id);
            if (childFragment != null) {
                mTransaction.remove(childFragment);
                mTransaction.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The flag is set before the try, so a registration that throws is not attempted again until
     * unregisterReceiver runs. The receiver is registered before refresh starts the service, so
     * the service's success broadcast can reach it.
     */
    public void registerReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            try {
                Utils.registerReceiver(mLiveMatchesBroadcastReceiver, LIVE_MATCHES_INTENTS, getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            refresh(getActivity(), false);
        }
    }

    public void unregisterReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            Utils.unregisterReceiver(mLiveMatchesBroadcastReceiver, getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops live updates and cancels any banter download in progress. Showing
        // re-registers, which also runs a full refresh.
        if (hidden) {
            unregisterReceiver();
            if (banterPromoTask != null) {
                banterPromoTask.cancel(true);
                banterPromoTask = null;
            }
        } else {
            registerReceiver();
            setNavBarTitle(R.string.fragment_title_home, false, true, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so the receiver is held only while the fragment is started.
        registerReceiver();
    }

    @Override
    public void onStop() {
        unregisterReceiver();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a non-request refresh, which asks the service for live matches
        // again.
        refresh(getActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives its pages, using the default item id, which
     * is the position. For a pager id of 5 and index 1 the tag is "android:switcher:5:1".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    public void refreshFragmentAtPosition(final boolean issue_request, int pos) {

        String name = makeFragmentName(pager.getId(), pos);
        final HomeMatchesFragment viewPagerFragment = (HomeMatchesFragment) getChildFragmentManager()
                .findFragmentByTag(name);

        if (viewPagerFragment != null) {
            Utils.log("refresh view pager at position: " + String.valueOf(pos));
            // Posting through the pager runs the refresh on the UI thread 50 ms later, after the
            // current scroll callback has returned. It is skipped when the page has no fragment
            // yet.
            pager.postDelayed(new Runnable() {
                public void run() {
                    viewPagerFragment.refresh(getActivity(), issue_request);
                    viewPagerFragment.refreshSize();
                };
            }, 50);
        }
    }

    public void refreshMatchesAdapterFragments(Context ctx, boolean issue_request) {
        if (isAdded()) {
        	// false loads the fixtures and true the results, each capped at
        	// HomeMatchesFragment.MATCHES_LIMIT.
        	listMatchesFixtures = getDataModel(getActivity()).getMatchList(false, HomeMatchesFragment.MATCHES_LIMIT);
        	listMatchesResults = getDataModel(getActivity()).getMatchList(true, HomeMatchesFragment.MATCHES_LIMIT);
            // Both pages are refreshed, not only the visible one. Pages that have not been created
            // yet are skipped.
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                final String name = makeFragmentName(pager.getId(), i);
                final HomeMatchesFragment viewPagerFragment = (HomeMatchesFragment) getChildFragmentManager()
                        .findFragmentByTag(name);

                if (viewPagerFragment != null) {
                    if (i == fragCurrent) {
                    }
                    viewPagerFragment.refresh(ctx, issue_request);
                }
            }
        }
    }

    public void refreshCurrentPositionWidget() {
        try {
        	if (isAdded()) {
                // The widget is found in the current view and given the followed team id. Any
                // exception here, including a missing view, is printed and ignored.
                int followedTeamId = getUserModel(getActivity()).getFollowedTeamId();
                ((CurrentPositionWidget)getView().findViewById(R.id.widget_current_position_elem))
                    .setTeamId(followedTeamId);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshTopPlayers() {
        // This assumes the view exists and that both statistics lists have at least one entry. The
        // get(0) calls sit outside setRow's try block, so an empty list throws to the caller.
        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.top_players_container);
        StatisticsCache statsCache = App.getInstance().getStatisticsCache();

        // Leading Scorer
        int i = 0;
        // Row 0 shows the first entry of the most-goals list under the title at index 0.
        setRow(R.string.stat_player_top_scorers, (ViewGroup) vg.getChildAt(i), listTopPlayers.get(i), statsCache.getPlayersWithMostGoals().get(0));
        // Most Assists
        i = 1;
        setRow(R.string.stat_player_most_assists, (ViewGroup) vg.getChildAt(i), listTopPlayers.get(i), statsCache.getPlayersWithMostAssists().get(0));
    }

    /**
     * The first argument is both the row's tag and the value passed to showStatRanking when the
     * row is clicked.
     */
    private void setRow(final int i, ViewGroup rowHolder, String title, StatisticsCache.Item item) {
        // The name falls back from player name to team name to a literal placeholder. The value
        // gets a "%" suffix when the item marks it as a percentage.
        try {
            ((RobotoTV) rowHolder.findViewById(R.id.txt_title)).setText(title);
            ((RobotoTV) rowHolder.findViewById(R.id.txt_name)).setText(item.getPlayerName() != null ? item.getPlayerName() :
            	item.getTeamName() != null ? item.getTeamName() : "team name null");
            ((RobotoTV) rowHolder.findViewById(R.id.txt_points)).setText(String.valueOf(item.getValue()) + (item.isPercentageValue() ? "%" : ""));
            
            Utils.setImageUrl((ImageView) rowHolder.findViewById(R.id.img_icon), item.getImageUrl());
            rowHolder.setTag(i);
            rowHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showStatRanking(i);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so the row is shown even if filling it failed partway.
        rowHolder.setVisibility(View.VISIBLE);
    }

    public List<Match> getMatchesList(boolean fixtures_list) {
    	// The fields are reassigned on each refresh, so a list obtained earlier is not updated by
    	// this class.
    	return fixtures_list ? listMatchesFixtures : listMatchesResults; 
    }

    @Override
    public void refresh(Context ctx, boolean issue_request) {
        // Two modes. false starts MatchStatusService for live matches. When the service broadcasts
        // success, the receiver calls refresh(ctx, true), which rebuilds the team lookup and does
        // not start the service again, so the cycle ends after one round.
        if (issue_request) {
            buildTeamSparseArrays(ctx);
        } else {
            Intent i = new Intent(getActivity(), MatchStatusService.class);
            i.setAction(MatchStatusService.INTENT_LIVE_MATCHES);
            getActivity().startService(i);
        }

        refreshMatchesAdapterFragments(ctx, issue_request);
        // The header, widget and top players are redrawn only in the non-request mode, so a
        // broadcast-driven refresh does not restart the banter download.
        if (!issue_request) {
            refreshHeaderView();
            refreshCurrentPositionWidget();
            refreshTopPlayers();
        }
        setNavBarTitle(R.string.fragment_title_home, false, true, false);
    }

    /**
     * Holds the single banter download in flight. It is replaced by refreshHeaderView and
     * cancelled when the fragment is hidden.
     */
    FetchBanterTask banterPromoTask = null;

    public void refreshHeaderView() {
    	if (isAdded()) {
            LinearLayout headerView = (LinearLayout)getView().findViewById(R.id.home_header_content);
            // inflate with a root attaches the header to headerView, so clearing it first stops
            // repeated refreshes from stacking several headers.
            headerView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            UserModel userModel = getUserModel(getActivity());
            DataModel dataModel = getDataModel(getActivity());

            View.OnClickListener onTeamBadgeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int followedTeamId = getUserModel(getActivity()).getFollowedTeamId();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Team.TEAM_ID, followedTeamId);
                    Utils.setFragment(TeamFragment.class, bundle, true, HomeFragment.this);
                }
            };

            // Three header variants are picked in order: a logged-on Twitter user, then a followed
            // team only, then the default layout.
            if (userModel.getTwitterId() != null) {
                // With a non-null root, inflate returns that root, so header is headerView itself
                // and the lookups search the newly attached content.
                View header = inflater.inflate(R.layout.view_home_header_twitter, headerView);
                ImageView imgAvatar = (ImageView)header.findViewById(R.id.home_header_twitter_avatar);
                ImageView imgBadge = (ImageView)header.findViewById(R.id.home_header_team_badge);
                RobotoTV txtFullname = (RobotoTV)header.findViewById(R.id.home_header_fullname);
                RobotoTV txtScreenname = (RobotoTV)header.findViewById(R.id.home_header_screenname);
                Utils.setImageUrl(imgAvatar, userModel.getTwitterAvatarUrl());
                txtFullname.setText(userModel.getTwitterUserName());
                txtScreenname.setText("@" + userModel.getTwitterScreenName());
                if (userModel.getFollowedTeamId() != Consts.NO_TEAM_SELECTED_ID) {
                    Team team = dataModel.getTeam(userModel.getFollowedTeamId());
                    Utils.setTeamImage(imgBadge, team);
                    imgBadge.setOnClickListener(onTeamBadgeListener);
                } else {
                    // With no followed team, the badge uses the cache's image for id -1.
                    imgBadge.setImageBitmap(
                    		App.getInstance().getTeamBadgeCache().getTeamBadge(-1));
                }
            } else if (userModel.getFollowedTeamId() != Consts.NO_TEAM_SELECTED_ID) {
                View header = inflater.inflate(R.layout.view_home_header_team_only, headerView);
                ImageView imgBadge = (ImageView)header.findViewById(R.id.home_header_team_badge);
                Team team = dataModel.getTeam(userModel.getFollowedTeamId());
                Utils.setTeamImage(imgBadge, team);
                imgBadge.setOnClickListener(onTeamBadgeListener);
            } else {
                inflater.inflate(R.layout.view_home_header_default, headerView);
            }

            // Any running banter fetch is cancelled and dropped, and a new one started.
            if (banterPromoTask != null) {
                banterPromoTask.cancel(true);
                banterPromoTask = null;
            }
            banterPromoTask = new FetchBanterTask();
            banterPromoTask.execute();
        }
    }

    private Handler mMainThreadHandler = null;

    /**
     * Downloads the club banter items, parses them and sorts them on a background thread.
     * onPostExecute then hands the list to the promo widget.
     */
    private class FetchBanterTask extends AsyncTask<Void, Void, List<BanterItem>> {
        @Override
        protected List<BanterItem> doInBackground(Void... params) {
            List<BanterItem> banterItems = null;
            try {
                String banterUrl = Routes.getClubBanterItems();
                StringBuilder responseBuilder = new StringBuilder();
                HttpRequest request = HttpRequest.get(banterUrl);
                request.acceptJson();
                request.receive(responseBuilder);
                // The cancellation check comes after the blocking network call and before parsing
                // and sorting.
                String response = responseBuilder.toString();

                // Make sure we don't do unnecessary work if the task has been cancelled;
                if (isCancelled()) return null;

                BanterResponse banterResponse = GsonUtils.fromJson(response, BanterResponse.TYPE);
                // A response missing any level of the nested item list leaves banterItems null, so
                // onPostExecute posts nothing.
                if (banterResponse != null && banterResponse.club_banter_items != null && banterResponse.club_banter_items.banter_items != null) {
                    banterItems = banterResponse.club_banter_items.banter_items;
                    // banterItems is already assigned here, so an exception from this point on,
                    // including one from the sort, is logged and the unsorted list is still
                    // returned.
                    App app = (App) getActivity().getApplication();
                    final Integer selectedTeamId = app.getUserModel().getFollowedTeamId();
                    // order by followed team first if there is one, otherwise order by team name alphabetical
                    // order by team name alphabetical if there is no followed team
                    Collections.sort(banterItems, new Comparator<BanterItem>() {
                        // Global items (no team id) come first, then the followed team's items,
                        // then the rest by team name from mCurrentSeasonTeamsArray. With followed
                        // team 3 and items for null, 5 ("B"), 3 and 8 ("A"), the order is null, 3,
                        // 8, 5. A team id missing from the array gives a null Team, and the
                        // resulting exception is caught below.
                        @Override
                        public int compare(BanterItem o1, BanterItem o2) {
                            // global before club
                            if (o1.getTeamId() == null) {
                                // Two global items compare equal, so the sort keeps their original
                                // relative order.
                                return o2.getTeamId() == null ? 0 : -1;
                            } else if (o2.getTeamId() == null) {
                                return 1;
                            } else if (selectedTeamId != null) {
                                // followed team before unfollowed
                                if (o1.getTeamId().equals(selectedTeamId)) {
                                    return o2.getTeamId().equals(selectedTeamId) ? 0 : -1;
                                } else if (o2.getTeamId().equals(selectedTeamId)) {
                                    return 1;
                                }
                            }
                            // compare team names
                            Team t1 = mCurrentSeasonTeamsArray.get(o1.getTeamId());
                            Team t2 = mCurrentSeasonTeamsArray.get(o2.getTeamId());
                            return t1.getName().compareTo(t2.getName());
                        }
                    });
                }
            } catch (Exception e) {
                Utils.logException(e);
            }
            return banterItems;
        }

        @Override
        protected void onPostExecute(final List<BanterItem> response)
        {
            super.onPostExecute(response);
            // A null list, from a failed or cancelled fetch, leaves the widget showing whatever it
            // had before.
            if (getActivity() != null && response != null) {
                // The widget update goes through the handler created in onCreateView. The null
                // check covers a widget field that was never set.
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (banterPromoWidget != null) {
                            banterPromoWidget.setDataList(response);
                        }
                    }
                });
            }
        }
    }

    /**
     * Supplies exactly two HomeMatchesFragment pages, 0 for fixtures and 1 for results, titled
     * from CONTENT.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        protected final String[] CONTENT = new String[] { "Fixtures", "Results", };
        public static final int FRAG_COUNT = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            Utils.log("get position CALLED");
            // POSITION_NONE tells the pager that every existing page is stale, so a data-set
            // change recreates pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public Fragment getFragment(int position) {
            // Each page gets its position and title. getCount keeps position at 0 or 1, within
            // CONTENT's bounds.
            return HomeMatchesFragment.newInstance(position, CONTENT[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the two-entry title array.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return FRAG_COUNT;
        }
    }

    /**
     * Refreshes the screen when live match data has been updated.
     */
    private BroadcastReceiver mLiveMatchesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again so that no other intent can trigger the request-mode
            // refresh.
            if (action != null && action.equals(MatchStatusService.INTENT_LIVE_MATCHES_OK)) {
                refresh(context, true);
            }
        }
    };

    private void buildTeamSparseArrays(Context ctx) {
        mCurrentSeasonTeamsArray.clear();
        // The list is read from the application's DataModel. Clearing first drops teams that are
        // no longer in the current season.
        List<Team> teams = ((App) ctx.getApplicationContext()).getDataModel().getTeamsInCurrentSeason(getActivity());

        for (Team t : teams) {
            mCurrentSeasonTeamsArray.put(t.getId(), t);
        }
    }

    @Override
    public void setPagerHeight(int pagerHeight, Fragment caller, int fragmentId) {
        Utils.log("refresh view pager setting height %d, fragCurrent = %d caller.class %s ", pagerHeight, fragCurrent,
                caller != null ? caller.getClass().getName() : null);
        // Only a HomeMatchesFragment reporting for the current page can resize the pager. If page
        // 1 reports 800 while fragCurrent is 0, it is logged and ignored. Once the pager settles
        // on page 1, onPageScrolled refreshes that page so it can report again.
        if (caller != null && caller.getClass() == HomeMatchesFragment.class && fragCurrent == fragmentId) {
            ViewGroup.LayoutParams pl = pager.getLayoutParams();
            pl.height = pagerHeight;
            pager.setLayoutParams(pl);
            // The new height only takes effect after a layout pass of the whole home view.
            getView().requestLayout();
        } else {
            Utils.log("refresh view pager im not changing height");
        }
    }

    @Override
    protected String getCanonicalName() {
        return HomeFragment.class.getName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Initial text offered for a tweet from this screen.
        return new String[]{ "#BPL" };
    }

    @Override
    protected void onRefreshButtonPressed() {
        // Only starts the live-match request. Redrawing happens through the success broadcast and
        // refresh(ctx, true).
        Intent i = new Intent(getActivity(), MatchStatusService.class);
        i.setAction(MatchStatusService.INTENT_LIVE_MATCHES);
        getActivity().startService(i);
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "HomeScreen";
    }

}
