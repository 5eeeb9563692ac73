/*
 * Renders a short league-table widget of team statistic rows and opens the full ranking screen
 * when tapped. onCreateView inflates the container and keeps the inflater. refresh, setTeamId and
 * onResume all lead to refreshTeams. refreshTeams picks a team id, asks the data model for that
 * team's rows and passes them to setData. setData rebuilds every row, highlights the row whose
 * team id matches and shows an arrow on the middle row. Because setData needs both the view and
 * the saved inflater, it only works after onCreateView.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

// A class for Current Position widget
public class HomeCurrentPositionFragment extends FootballFragment implements Refreshable {

    public static final int MOCK_ITEMS = 5;
    /*
     * There is no such team. This value is used when information about teams is not available yet.
     * So just use this value as 'not set'.
     */
    public static final int TEAM_EMPTY = -13;

    /**
     * Starts as TEAM_EMPTY. The first refresh that runs while the fragment is added replaces it
     * with the user's followed team id.
     */
    int mTeamId = TEAM_EMPTY;
    /**
     * Attached to the whole rows container, so a tap anywhere in the widget opens the ranking
     * screen. Any navigation exception is printed and swallowed, so the tap then does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Utils.setFragment(StatisticRankingFragment.class, null, true, HomeCurrentPositionFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set in onCreateView and used by setData to inflate rows. It stays null until the view
     * exists.
     */
    private LayoutInflater layoutIflater = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.view_current_position_widget, container, false);
        layoutIflater = inflater;
        return v;
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // getView is null before onCreateView or after the view is destroyed, so a refresh then is
        // silently skipped.
        if (getView() != null)
            refreshTeams();
    }

    public void setTeamId(int teamId) {

        int oldTeamId = mTeamId;
        mTeamId = teamId;
        // Only a changed id triggers a redraw. Setting the same id again does nothing.
        if (oldTeamId != mTeamId) {
            refresh(getActivity(), false);
        }
    }

    private void refreshTeams() {
        // When the fragment is detached, getActivity can be null and the models cannot be reached,
        // so nothing is redrawn.
        if (isAdded()) {
            if (mTeamId == TEAM_EMPTY) {
                // No team set yet: fall back to the team the user follows.
                mTeamId = getUserModel(getActivity()).getFollowedTeamId();
            }
            final List<SeasonTeamStatistic> teamStatistics = getDataModel(getActivity()).getCurrentPositionTeams(mTeamId);
            if (teamStatistics != null) {
                setData(mTeamId, teamStatistics);
            } else {
                // No data available: show a single placeholder row.
                List<SeasonTeamStatistic> stats = new ArrayList<SeasonTeamStatistic>(Arrays.asList(new SeasonTeamStatistic()));
                // -1 is passed in place of mTeamId as the id to highlight.
                setData(-1, stats);
            }
        }
    }

    public void setData(int followedTeamId, List<SeasonTeamStatistic> listItems) {
        LinearLayout layItemsContainer = (LinearLayout) getView().findViewById(R.id.current_position_items_contener);
        // Clears the old rows so repeated refreshes do not stack duplicates.
        layItemsContainer.removeAllViews();
        layItemsContainer.setOnClickListener(onClickListener);

        // Integer halving picks the middle row. With 5 items it is index 2, with 4 items index 2
        // (the lower of the two middles), and with 1 item index 0.
        final int center_item = listItems.size() / 2;
        for (int i = 0; i < listItems.size(); i++) {
            // Inflated without a parent, so the row root's layout_ attributes are not applied when
            // it is added.
            LinearLayout row = (LinearLayout) layoutIflater.inflate(R.layout.view_current_postion_row, null);
            fillRow(row, listItems.get(i), followedTeamId);

            // Only the last row hides its bottom border. INVISIBLE still keeps its space in the
            // layout.
            if (i + 1 == listItems.size()) {
                row.findViewById(R.id.current_position_border_bottom).setVisibility(View.INVISIBLE);
            }
            if (i == center_item) {
                row.findViewById(R.id.current_position_arrow_right).setVisibility(View.VISIBLE);
            }
            layItemsContainer.addView(row);
        }
    }

    private void fillRow(ViewGroup parent, SeasonTeamStatistic teamStatistic, int followedTeamId) {

        Team team = teamStatistic.getTeam(getActivity());

        ((RobotoTV) parent.findViewById(R.id.current_position_txt_position)).setText(String.valueOf(teamStatistic.getPosition()));
        ((RobotoTV) parent.findViewById(R.id.current_position_txt_team_name)).setText(team.getName());
        ((RobotoTV) parent.findViewById(R.id.current_position_txt_p)).setText(String.valueOf(teamStatistic.getPlayed()));
        ((RobotoTV) parent.findViewById(R.id.current_position_txt_gd)).setText(String.valueOf(teamStatistic.getGoalsScored()
                - teamStatistic.getGoalsConceded()));
        ((RobotoTV) parent.findViewById(R.id.current_position_txt_pts)).setText(String.valueOf(teamStatistic.getPoints()));
        Utils.setImageUrl(R.id.current_position_img_avatar, team.getTeamLogoUrl(), parent);

        // Every text field in the matching team's row gets the highlighted colour selector. Other
        // rows keep their layout default colours.
        if (team.getId() == followedTeamId) {
            ((RobotoTV) parent.findViewById(R.id.current_position_txt_position))
                    .setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV) parent.findViewById(R.id.current_position_txt_team_name))
                    .setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV) parent.findViewById(R.id.current_position_txt_p))
                    .setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV) parent.findViewById(R.id.current_position_txt_gd))
                    .setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV) parent.findViewById(R.id.current_position_txt_pts))
                    .setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so the widget picks up data that changed while the screen was
        // away.
        refresh(getActivity(), false);
    }

    @Override
    protected String getCanonicalName() {
        return HomeCurrentPositionFragment.class.getName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        return new String[]{"#BPL"};
    }

    @Override
    protected void onRefreshButtonPressed() { //no implementation for this sub-fragment.
    }

    @Override
    protected boolean logEnterToFlurry() {
        // Returning false means this widget does not report its own screen entry.
        return false;
    }

    @Override
    protected String getFlurryScreenName() {
        return "";
    }
}
