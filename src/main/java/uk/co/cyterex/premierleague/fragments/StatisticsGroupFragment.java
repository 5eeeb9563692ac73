/*
 * Shows a summary of one statistics group (defensive, attacking or foul). The summary has a header
 * with a league total and seven rows, each holding the top entry of one ranking from
 * StatisticsCache. refresh runs on every resume and fills the header and then the rows according
 * to mode, so setMode must be called before the view refreshes. Clicking a row passes its string
 * resource id to showStatRanking on the parent StatisticsGroupsFragment. Each id list holds team
 * rankings first and player rankings after, in the order the rows appear in the container.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.StatisticsCache;
import uk.co.cyterex.premierleague.model.StatisticsCache.Item;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class StatisticsGroupFragment extends Fragment implements Refreshable {

    /**
     * Values accepted by setMode; any other value reaches the default branches, which only log.
     */
    public final static int DEFENSIVE = 0;
    public final static int ATTACKING = 1;
    public final static int FOUL = 2;

    /**
     * Seven ids, four team then three player, so list index i fills container child i.
     */
    private static final ArrayList<Integer> listAttacking = new ArrayList<Integer>(Arrays.asList(R.string.stat_team_most_goals_scored, R.string.stat_team_most_shots_on_target,
            R.string.stat_team_most_goals_per_shot, R.string.stat_team_most_succesfull_passes,
            R.string.stat_player_top_scorers, R.string.stat_player_most_assists, R.string.stat_player_most_passes));

    /**
     * Six ids, three team then three player; child 3 is hidden, so the player ids fill children 4
     * to 6.
     */
    private static final ArrayList<Integer> listDefensive = new ArrayList<Integer>(Arrays.asList(R.string.stat_team_most_tackles, R.string.stat_team_most_clearances,
            R.string.stat_team_most_blocked_shots, R.string.stat_player_most_tackles, R.string.stat_player_most_saves,
            R.string.stat_player_most_clean_sheets));

    /**
     * Same shape as the defensive list: three team ids then three player ids.
     */
    private static final ArrayList<Integer> listFoul = new ArrayList<Integer>(Arrays.asList(R.string.stat_team_most_fouls, R.string.stat_team_most_bookings,
            R.string.stat_team_most_offsides, R.string.stat_player_most_fouls, R.string.stat_player_most_bookings,
            R.string.stat_player_most_offsides));

    /**
     * Starts as ATTACKING until setMode changes it.
     */
    private int mode = ATTACKING;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_statistics_group, container, false);
        setupClickListeners(v);

        return v;
    }

    private void setupClickListeners(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // Without a view there is nothing to fill, so the call only logs and returns; onResume
        // calls it again later.
        if (getView() == null) {
            Utils.log("GETVIEW == null");
            return;
        }

        Utils.log("get view != null");
        SetHeaderTexts();
        SetStatList();
    }

    private void SetStatList() {
        // The container needs at least seven children, each a ViewGroup holding txt_title,
        // txt_name, txt_points and img_icon.
        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.group_stats_data_container);

        StatisticsCache statsCache = App.getInstance().getStatisticsCache();


        // Each row shows entry 0 of its ranking map, which is the first-ranked item.
        switch (mode) {
            case DEFENSIVE:

                int i = 0;
                setRow(listDefensive.get(i), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(i)), statsCache.getTeamsWithMostTackles().get(0));

                i = 1;
                setRow(listDefensive.get(i), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(i)), statsCache.getTeamsWithMostClearances().get(0));

                i = 2;
                setRow(listDefensive.get(i), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(i)), statsCache.getTeamsWithMostBlockedShots().get(0));

                // With only three team rankings, child 3 is hidden and the player rows use list
                // index i - 1.
                i = 3;
                vg.getChildAt(i).setVisibility(View.GONE);

                i = 4;
                setRow(listDefensive.get(3), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(3)), statsCache.getPlayersWithMostTackles().get(0));

                i = 5;
                setRow(listDefensive.get(4), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(4)), statsCache.getPlayersWithMostSaves().get(0));

                i = 6;
                setRow(listDefensive.get(5), (ViewGroup) vg.getChildAt(i), getString(listDefensive.get(5)), statsCache.getPlayersWithMostCleanSheets().get(0));
                break;

            case ATTACKING:

                // Attacking has four team rankings, so all seven children are filled in order.
                i = 0;
                setRow(listAttacking.get(0), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getTeamsWithMostGoalsScored().get(0));

                i = 1;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getTeamsWithMostShotsOnTarget().get(0));

                i = 2;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getTeamsWithMostGoalsPerShot().get(0));

                i = 3;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getTeamsWithMostSuccessfulPasses().get(0));

                i = 4;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getPlayersWithMostGoals().get(0));

                i = 5;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getPlayersWithMostAssists().get(0));

                i = 6;
                setRow(listAttacking.get(i), (ViewGroup) vg.getChildAt(i), getString(listAttacking.get(i)), statsCache.getPlayersWithMostPasses().get(0));
                break;

            case FOUL:

                i = 0;
                setRow(listFoul.get(0), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(i)), statsCache.getTeamsWithMostFouls().get(0));

                i = 1;
                setRow(listFoul.get(i), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(i)), statsCache.getTeamsWithMostBookings().get(0));

                i = 2;
                setRow(listFoul.get(i), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(i)), statsCache.getTeamsWithMostOffsides().get(0));

                i = 3;
                vg.getChildAt(i).setVisibility(View.GONE);

                i = 4;
                setRow(listFoul.get(3), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(3)), statsCache.getPlayersWithMostFouls().get(0));

                i = 5;
                setRow(listFoul.get(4), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(4)), statsCache.getPlayersWithMostBookings().get(0));

                i = 6;
                setRow(listFoul.get(5), (ViewGroup) vg.getChildAt(i), getString(listFoul.get(5)), statsCache.getPlayersWithMostOffsides().get(0));
                break;

            default:
                Utils.log("ERROR, unsupported statistics mode %d", mode);
                break;
        }

        // Copies child 0's layout params only to get a RelativeLayout.LayoutParams object, then
        // sets a square badge size; the single object is shared by every icon in the loop.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(vg.getChildAt(0).getLayoutParams());
        lParams.width = getResources().getDimensionPixelSize(R.dimen.badge_size_statistics_ranking);
        lParams.height = getResources().getDimensionPixelSize(R.dimen.badge_size_statistics_ranking);

        // Resizes only the team rows, which come first: 4 in attacking mode and 3 otherwise, so
        // player images keep their layout size.
        for (int i = 0; i < (mode == StatisticsGroupFragment.ATTACKING ? 4 : 3); ++i) {

            vg.getChildAt(i).findViewById(R.id.img_icon).setLayoutParams(lParams);
        }
    }

    /**
     * i is the ranking's string resource id, not the row index; it becomes the row tag and is
     * passed on click.
     */
    private void setRow(final int i, ViewGroup rowHolder, String title, Item item) {

        // Any exception while filling the row, for instance from a null item, is printed, and the
        // row is still made visible below.
        try {
            ((RobotoTV) rowHolder.findViewById(R.id.txt_title)).setText(title);
            ((RobotoTV) rowHolder.findViewById(R.id.txt_name)).setText(item.getPlayerName() != null ? item.getPlayerName() : (item.getTeamName() != null ? item.getTeamName() : "team name null"));
            ((RobotoTV) rowHolder.findViewById(R.id.txt_points)).setText(String.valueOf(item.getValue()) + (item.isPercentageValue() ? "%" : ""));
            // The name shown is the player name if set, otherwise the team name, otherwise a fixed
            // text.
            ImageView imageView = (ImageView) rowHolder.findViewById(R.id.img_icon);

            rowHolder.setTag(i);
            // Each refresh replaces the listener; the cast requires this fragment to sit inside a
            // StatisticsGroupsFragment.
            rowHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StatisticsGroupsFragment) getParentFragment()).showStatRanking(i);
                }
            });

            // The presence of a player name decides the image source. If no team badge is cached,
            // the image view is cleared rather than keeping another team's badge.
            if (item.getPlayerName() != null) {
                Utils.setImageUrl(imageView, item.getImageUrl());
            } else {
                Bitmap bmp = App.getInstance().getTeamBadgeCache().getTeamBadge(item.getImageUrl());
                imageView.setImageBitmap(bmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so it also shows a row hidden as child 3 in an earlier defensive or
        // foul pass.
        rowHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header title, bottom text and league total for the current mode; an unknown mode
     * leaves all three empty.
     */
    private void SetHeaderTexts() {
        String strTitle = "";
        String strNumber = "";
        String strBottomTitle = "";

        StatisticsCache statsCache = App.getInstance().getStatisticsCache();
        statsCache.getPlayersWithMostAssists();

        switch (mode) {
            case DEFENSIVE:
                strTitle = getResources().getString(R.string.group_stats_page_header_defense_text);
                strBottomTitle = getResources().getString(R.string.group_stats_page_header_defense_bottom_title);
                strNumber = String.valueOf(statsCache.getTotalLeagueTackles());
                break;
            case ATTACKING:
                strTitle = getResources().getString(R.string.group_stats_page_header_attack_text);
                strBottomTitle = getResources().getString(R.string.group_stats_page_header_attack_bottom_title);
                strNumber = String.valueOf(statsCache.getTotalLeagueGoals());
                break;
            case FOUL:
                strTitle = getResources().getString(R.string.group_stats_page_header_foul_text);
                strBottomTitle = getResources().getString(R.string.group_stats_page_header_foul_bottom_title);
                strNumber = String.valueOf(statsCache.getTotalLeagueFouls());
                break;
            default :
                Utils.log("ERROR, unsupported statistics mode %d", mode);
        }

        ((RobotoTV) getView().findViewById(R.id.group_stats_header_title)).setText(strTitle);
        ((RobotoTV) getView().findViewById(R.id.group_stats_header_number)).setText(strNumber);
        ((RobotoTV) getView().findViewById(R.id.group_stats_header_bottom_text)).setText(strBottomTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only stores the mode; the rows and header change at the next refresh, such as on resume.
     */
    public void setMode(int newMode) {
        mode = newMode;
    }
}
