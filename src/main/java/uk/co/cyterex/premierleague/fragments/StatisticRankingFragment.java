/*
 * Shows one statistic ranking as a list, chosen by the string resource id passed in the fragment
 * arguments. That id titles the screen, decides in checkRowType whether rows are player or team
 * rows, and picks in getProperMap which StatisticsCache map to show. On each resume, refresh
 * repeats these steps, gives tied items the same position and attaches a fresh
 * StatisticRecordAdapter. The adapter reads mRecords and isPlayerRanking straight from the
 * enclosing fragment, so both must be set before the list draws rows. In team rankings, the
 * followed team looked up in onCreateView is drawn in a different colour.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.holoeverywhere.widget.Toast;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.StatisticsCache;
import uk.co.cyterex.premierleague.model.StatisticsCache.Item;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class StatisticRankingFragment extends FootballFragment implements Refreshable {
    /**
     * Argument key for the string resource id that selects both the title and the ranking.
     */
    public static final String BUNDLE_STRING_RES_ID = "bundle_string_res_id";
    /**
     * Stays 0 until readBundle finds the key; the same value is the switch key in checkRowType and
     * getProperMap.
     */
    int stringResId = 0;
    /**
     * Controls the row layout, the image source and whether a player name is shown; an id that
     * matches no case in checkRowType leaves it at its last value.
     */
    boolean isPlayerRanking = true;
    /**
     * Keyed by rank index 0 to size-1; the adapter reads this map instead of its own item list,
     * which stays empty.
     */
    Map<Integer, Item> mRecords;
    ListView listview;
    StatisticRecordAdapter mAdapter;
    /**
     * May be null; it is looked up only in onCreateView, so a new followed team shows only once
     * the view is created again.
     */
    Team followedTeam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readBundle();

        View v = inflater.inflate(R.layout.lay_statistic_ranking, container, false);
        // The followed team id from the user model is resolved to a Team through the data model.
        followedTeam = getDataModel(getActivity()).getTeam(getUserModel(getActivity()).getFollowedTeamId());

        // Setup list view stuff
        listview = (ListView) v.findViewById(R.id.listview_ranking);

        setupClickListeners(v);
        return v;
    }

    /**
     * With no arguments the previous id is kept; with arguments but no key the id becomes 0. The
     * log line resolves the id through getResources, so the id must name a string.
     */
    private void readBundle() {
        Bundle bun = getArguments();
        if (bun != null) {
            stringResId = bun.containsKey(BUNDLE_STRING_RES_ID) ? bun.getInt(BUNDLE_STRING_RES_ID) : 0;
        }
        Utils.log("string text: " + getResources().getString(stringResId));
    }

    private void setupClickListeners(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen rebuilds the list from the current cache contents.
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // Before onCreateView has returned there is no view, so the call does nothing and onResume
        // repeats the work later.
        if (getView() != null) {
            readBundle();
            setNavBarTitle(stringResId, true, false, true);

            // Must run before the adapter is created, because getView picks the row layout from
            // isPlayerRanking when it inflates.
            checkRowType(stringResId);
            mRecords = getProperMap(stringResId);
            if (mRecords != null) {
                // Resource id 0 is enough because getView inflates its own rows; the row count
                // comes from mRecords, not from the adapter's contents.
                mAdapter = new StatisticRecordAdapter(getActivity(), 0);
                listview.setAdapter(mAdapter);

                // Reset adapter
                mAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "new mRecords exists", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Team ids choose the team row layout and player ids the player layout; any other id falls
     * through without changing the flag.
     */
    private void checkRowType(int stringResId) {
        switch (stringResId) {
            case R.string.stat_team_most_blocked_shots:
            case R.string.stat_team_most_bookings:
            case R.string.stat_team_most_clearances:
            case R.string.stat_team_most_fouls:
            case R.string.stat_team_most_goals_scored:
            case R.string.stat_team_most_goals_per_shot:
            case R.string.stat_team_most_offsides:
            case R.string.stat_team_most_shots_on_target:
            case R.string.stat_team_most_succesfull_passes:
            case R.string.stat_team_most_tackles:
                isPlayerRanking = false;
                break;

            case R.string.stat_player_most_assists:
            case R.string.stat_player_most_bookings:
            case R.string.stat_player_most_clean_sheets:
            case R.string.stat_player_most_fouls:
            case R.string.stat_player_most_offsides:
            case R.string.stat_player_most_passes:
            case R.string.stat_player_most_saves:
            case R.string.stat_player_most_tackles:
            case R.string.stat_player_top_scorers:
                isPlayerRanking = true;
                break;
        }
    }

    /**
     * Each id maps to one cache query; an id with no case leaves the map null, which refresh
     * treats as nothing to show.
     */
    private Map<Integer, Item> getProperMap(int stringResId) {
        Map<Integer, Item> map = null;
        StatisticsCache statsCache = App.getInstance().getStatisticsCache();

        switch (stringResId) {
            case R.string.stat_team_most_blocked_shots:
                map = statsCache.getTeamsWithMostBlockedShots();
                break;
            case R.string.stat_team_most_bookings:
                map = statsCache.getTeamsWithMostBookings();
                break;
            case R.string.stat_team_most_clearances:
                map = statsCache.getTeamsWithMostClearances();
                break;
            case R.string.stat_team_most_fouls:
                map = statsCache.getTeamsWithMostFouls();
                break;
            case R.string.stat_team_most_goals_scored:
                map = statsCache.getTeamsWithMostGoalsScored();
                break;
            case R.string.stat_team_most_goals_per_shot:
                map = statsCache.getTeamsWithMostGoalsPerShot();
                break;
            case R.string.stat_team_most_offsides:
                map = statsCache.getTeamsWithMostOffsides();
                break;
            case R.string.stat_team_most_shots_on_target:
                map = statsCache.getTeamsWithMostShotsOnTarget();
                break;
            case R.string.stat_team_most_succesfull_passes:
                map = statsCache.getTeamsWithMostSuccessfulPasses();
                break;
            case R.string.stat_team_most_tackles:
                map = statsCache.getTeamsWithMostTackles();
                break;


            case R.string.stat_player_most_assists:
                map = statsCache.getPlayersWithMostAssists();
                break;
            case R.string.stat_player_most_bookings:
                map = statsCache.getPlayersWithMostBookings();
                break;
            case R.string.stat_player_most_clean_sheets:
                map = statsCache.getPlayersWithMostCleanSheets();
                break;
            case R.string.stat_player_most_fouls:
                map = statsCache.getPlayersWithMostFouls();
                break;
            case R.string.stat_player_most_offsides:
                map = statsCache.getPlayersWithMostOffsides();
                break;
            case R.string.stat_player_most_passes:
                map = statsCache.getPlayersWithMostPasses();
                break;
            case R.string.stat_player_most_saves:
                map = statsCache.getPlayersWithMostSaves();
                break;
            case R.string.stat_player_most_tackles:
                map = statsCache.getPlayersWithMostTackles();
                break;
            case R.string.stat_player_top_scorers:
                map = statsCache.getPlayersWithMostGoals();
                break;
        }

        // Positions are 1-based; the starting value only has to differ from the first item's value
        // so that the first item opens a new position.
        int last_position = 0;
        int last_value = -13;

        // Keys are read as 0 to size-1 in rank order. Ties are only detected between neighbours,
        // so the map must already be sorted by value. A null map is returned as it is.
        for (int i = 0; map != null && i < map.size(); ++i) {
            Item item = map.get(i);
            if (item.getValue() == last_value) {
                // last value is same as current value, put same position number
            } else {
                // A new value takes its 1-based index, so values 10, 8, 8, 5 get positions 1, 2,
                // 2, 4, and no item is numbered 3 after the tie.
                last_position = i + 1;
            }

            last_value = item.getValue();
            item.setPosition(last_position);
            map.put(i, item);
        }

        return map;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Builds the ordinal label for a position: 1 gives 1st, 2 gives 2nd, 3 gives 3rd, 4 and 11
     * give 4th and 11th, and zero or below gives 0?.
     */
    private String getPoistionName(int pos) {
        String retVal;
        if (pos <= 0) {
            retVal = "0?";
        } else if (pos == 1) {
            retVal = String.format("%dst", pos);
        } else if (pos == 2) {
            retVal = String.format("%dnd", pos);
        } else if (pos == 3) {
            retVal = String.format("%drd", pos);
        } else {
            retVal = String.format("%dth", pos);
        }
        return retVal;
    }

    /**
     * Ignores ArrayAdapter's own storage: getCount and getView read mRecords and isPlayerRanking
     * from the fragment.
     */
    public class StatisticRecordAdapter extends ArrayAdapter<Item> {
        LayoutInflater mInflater;

        @Override
        public int getCount() {
            // Zero rows while no map has been loaded.
            return mRecords != null ? mRecords.size() : 0;
        }

        public StatisticRecordAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row takes its layout from isPlayerRanking at inflate time; a recycled row
            // keeps the layout it was made with.
            if (convertView == null) {
                holder = new ViewHolder();
                if (isPlayerRanking)
                    convertView = mInflater.inflate(R.layout.row_statistic_ranking, null);
                else
                    convertView = mInflater.inflate(R.layout.row_statistic_ranking_team, null);

                holder.imgIcon = (ImageView) convertView.findViewById(R.id.statistics_ranking_img_avatar);
                holder.txtPlayer = (RobotoTV) convertView.findViewById(R.id.statistics_ranking_txt_name);
                holder.txtPosition = (RobotoTV) convertView.findViewById(R.id.statistics_ranking_txt_position);
                holder.txtTeam = (RobotoTV) convertView.findViewById(R.id.statistics_ranking_txt_team_name);
                holder.txtValue = (RobotoTV) convertView.findViewById(R.id.statistics_ranking_txt_value);

            } else {
                // Every call to getView stores the holder as the tag at the end, so a recycled row
                // always carries one.
                holder = (ViewHolder) convertView.getTag();
            }

            // The list position is used as the map key, which matches the 0 to size-1 keys read in
            // getProperMap.
            Item record = mRecords.get(position);
            // Player images load from the item's URL; team images come from the badge cache, keyed
            // by the same image URL field.
            if (isPlayerRanking)
                Utils.setImageUrl(holder.imgIcon, record.getImageUrl());
            else {
                Bitmap bmp = App.getInstance().getTeamBadgeCache().getTeamBadge(record.getImageUrl());
                holder.imgIcon.setImageBitmap(bmp);
            }

            holder.txtTeam.setText(record.getTeamName());
            // A percentage value gets a trailing sign, so 45 shows as 45%.
            holder.txtValue.setText(record.getValue() + (record.isPercentageValue() ? "%" : ""));

            // Only player rows get a name; team rows set just team, value and position.
            if (isPlayerRanking)
                holder.txtPlayer.setText(record.getPlayerName());

            holder.txtPosition.setText(getPoistionName(record.getPosition()));

            // Both branches set a colour because a recycled row keeps the colour from its previous
            // use; the match is by team name.
            if (!isPlayerRanking && followedTeam != null) {
                if (record.getTeamName().equals(followedTeam.getName())) {
                    holder.txtPosition.setTextColor(getResources().getColor(R.color.blue_text));
                    holder.txtTeam.setTextColor(getResources().getColor(R.color.blue_text));
                    holder.txtValue.setTextColor(getResources().getColor(R.color.blue_text));
                } else {
                    holder.txtPosition.setTextColor(getResources().getColor(R.color.grey_6));
                    holder.txtTeam.setTextColor(getResources().getColor(R.color.grey_6));
                    holder.txtValue.setTextColor(getResources().getColor(R.color.grey_6));
                }
            }

            // The tag is stored after each bind, so the else branch above finds the holder when
            // the row is recycled.
            convertView.setTag(holder);
            return convertView;
        }


        class ViewHolder {

            RobotoTV txtPlayer;
            RobotoTV txtTeam;
            RobotoTV txtPosition;
            RobotoTV txtValue;
            ImageView imgIcon;
        }
    }

    @Override
    protected String getCanonicalName() {
        return null;
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Hashtag placed in the initial text of a tweet from this screen.
        return new String[]{"#BPL"};
    }

    @Override
    protected void onRefreshButtonPressed() {
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    /**
     * Name used when logging entry to this screen, which is enabled because logEnterToFlurry
     * returns true.
     */
    @Override
    protected String getFlurryScreenName() {
        return "Statistics Detail";
    }
}
