/*
 * Shows one player's profile: photo, name, contract details, personal facts and a grid of season
 * statistics chosen by playing position. Each resume calls refresh, which reads the player id from
 * the fragment arguments and looks up the player and their season statistics in the data model. It
 * then fills the info fields and the statistics grid. The player and statistics are held in fields
 * shared by the fill methods and the tweet-text method, so those methods depend on refresh having
 * loaded them first. Each statistics method clears the stat container before adding a newly built
 * grid, so repeated refreshes replace the grid instead of stacking copies.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Contract;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.SeasonPlayerStatistic;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.FootballStatisticsView;
import uk.co.cyterex.premierleague.views.FootballStatisticsView.Builder.StatsData;

/*a screen containing details of a selected player*/
public class PlayerFragment extends FootballFragment implements Refreshable {

    /**
     * Argument key for the player id. Refresh reads it with getInt, so a caller must store the id
     * under exactly this string, including its leading space, or the lookup gets the default of
     * -1.
     */
    public static final String EXTRA_PARAM_PLAYER_ID = " uk.co.cyterex.premierleague_player_id";

    /**
     * Column count given to every statistics grid builder; each position method adds nine entries,
     * a multiple of this count.
     */
    private static final int STATISTICS_COLUMN_NUM = 3;
    /**
     * Set on each refresh from the data model; null when no player matches the id, in which case
     * nothing on screen is updated.
     */
    private Player mPlayer;
    /**
     * Looked up separately from the player, so it can be null even when the player exists;
     * setPlayerStatistics checks for this before using it.
     */
    private SeasonPlayerStatistic mSeasonPlayerStatistic;
    private String mDefaultTweetText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; data is bound later by refresh, which runs from onResume once
        // the view exists.
        View v = inflater.inflate(R.layout.lay_player, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen picks up data model changes made while another
        // screen was showing.
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // The fill methods call getView() without null checks, so refresh must stop when the view
        // has not been created yet or has been destroyed.
        if (getView() == null)
            return;
        setNavBarTitle(R.string.fragment_title_player, true, true, true);
        // getDataModel is given getActivity(), which needs an attached fragment; without arguments
        // there is no id to look up.
        if (isAdded() && getArguments() != null) {
            // A missing key yields -1, which is passed to the data model unchanged.
            int playerId = getArguments().getInt(EXTRA_PARAM_PLAYER_ID, -1);
            mPlayer = getDataModel(getActivity()).getPlayer(playerId);
            mSeasonPlayerStatistic = getDataModel(getActivity()).getSeasonPlayerStatistic(playerId);
            // When the player is not found the views keep whatever they showed before, including
            // the previous player's details.
            if (mPlayer != null) {
                setPlyerInfo();
                setPlayerStatistics();
            }
        }
    }

    //show player ingormation mainly contracts details
    private void setPlyerInfo() {
        // The UK locale fixes the month abbreviation regardless of device language, e.g. "5 Mar
        // 1990".
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.UK);
        Utils.setImageUrl((ImageView) getView().findViewById(R.id.img_player_avatar), mPlayer.getPhotoUrl());
        ((RobotoTV) getView().findViewById(R.id.txt_fullname)).setText(mPlayer.getFirstName() + " " + mPlayer.getLastName());
        Contract contract = mPlayer.getActualContract();
        // Squad number, join date and position are written only for a contract with a non-empty
        // position; otherwise those views keep their layout defaults.
        if (contract != null && !TextUtils.isEmpty(contract.getPosition())) {
            String position = contract.getPosition();

            // Both spellings of the forward position are replaced by the localized striker label;
            // every other position is shown as stored.
            if (position != null && (position.equals("Forward") || position.equals("Forwarder"))) {
                position = getString(R.string.squad_player_strike);
            }
            setProperties((TextView) getView().findViewById(R.id.txt_squad_no), getString(R.string.player_squad_no), String.valueOf(mPlayer.getActualContract().getNumber()));
            // The contract start string is converted to milliseconds by MatchTimeHelper and then
            // formatted with the date pattern above.
            setProperties((TextView) getView().findViewById(R.id.txt_joined_club), getString(R.string.player_joinded_club), sdf.format(new Date(MatchTimeHelper.getDateMiliseconds(mPlayer.getActualContract().getStartAt()))));
            ((RobotoTV) getView().findViewById(R.id.txt_position)).setText(position);
        }
        setProperties((TextView) getView().findViewById(R.id.txt_nationality), getString(R.string.player_nationality), mPlayer.getCountry());
        // The birthdate goes through the same conversion and pattern as the join date.
        setProperties((TextView) getView().findViewById(R.id.txt_dob), getString(R.string.player_dob), sdf.format(new Date(MatchTimeHelper.getDateMiliseconds(mPlayer.getBirthdate()))));
        // Height is boxed and may be absent; in that case the height view is left untouched.
        if (mPlayer.getHeight() != null) {
            // Float division converts the stored number to metres, e.g. 183 becomes 1.83, and the
            // unit string is then appended.
            float heightInMeters = ((float) mPlayer.getHeight()) / 100;
            setProperties((TextView) getView().findViewById(R.id.txt_height), getString(R.string.player_height), String.valueOf(heightInMeters + getString(R.string.player_height_dimension)));
        }
    }

    //show statistics details according to player position
    private void setPlayerStatistics() {
        // Returns without touching the grid when any input is missing, so the previous grid stays
        // visible.
        if (mPlayer == null || mSeasonPlayerStatistic == null || mPlayer.getActualContract() == null) {
            return;
        }
        String position = mPlayer.getActualContract().getPosition();
        if (!TextUtils.isEmpty(position)) {

            // Matching is exact and case-sensitive; a position outside these five strings leaves
            // the grid unchanged.
            if (position.equals("Goalkeeper")) setGoalkepeerStats();
            else if (position.equals("Defender")) setDefenderStats();
            else if (position.equals("Midfielder")) setMidfielderStats();
            else if (position.equals("Forwarder") || position.equals("Forward")) setStrikerStats();

        }
    }

    private void setGoalkepeerStats() {

        // getString and getActivity need an attached activity, so this method and the other three
        // position methods return early when the fragment is detached.
        if (!isAdded()) {
            return;
        }

        double successfulDistribution = mSeasonPlayerStatistic.getSuccessfulDistribution();
        // Holds the total number of distributions first and is then reused for the percentage,
        // e.g. 30 successful and 10 unsuccessful give 30 / 40 * 100 = 75.0. A total of zero gives
        // 0 rather than NaN.
        double distributionPercentage = successfulDistribution + mSeasonPlayerStatistic.getUnsuccessfulDistribution();
        if (distributionPercentage > 0)
            distributionPercentage = successfulDistribution / distributionPercentage * 100;
        else
            distributionPercentage = 0;

        // Integer arithmetic gives the share of saves made inside the box, e.g. 12 inside out of
        // 18 total gives 1200 / 18 = 66, rounded down. No saves give 0 instead of a division by
        // zero.
        int savePercentage = mSeasonPlayerStatistic.getSavesFromInsideBox();
        int savesTotal = mSeasonPlayerStatistic.getSavesFromInsideBox() + mSeasonPlayerStatistic.getSavesFromOutsideBox();
        if (savesTotal > 0)
            savePercentage = savePercentage * 100 / savesTotal;
        else
            savePercentage = 0;

        // The layout container must be a ViewGroup for the casts below; clearing it first keeps
        // exactly one grid after each refresh.
        View statCointainer = getView().findViewById(R.id.player_stat_container);
        ((ViewGroup) statCointainer).removeAllViews();
        ((ViewGroup) statCointainer).addView(
                new FootballStatisticsView.Builder(getActivity(), STATISTICS_COLUMN_NUM)
                        .add(mSeasonPlayerStatistic.getAppearances(), getString(R.string.stats_apperances), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getCleanSheets(), getString(R.string.stats_clean_shets), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getGoalsConceded(), getString(R.string.stats_goals_conceded), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getSavesFromInsideBox(), getString(R.string.stats_saves_inside), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getSavesFromOutsideBox(), getString(R.string.stats_saves_outside), StatsData.Type.INTEGER)
                        .add(savePercentage, getString(R.string.stats_percentages_saves), StatsData.Type.PERCENT)
                        .add(mSeasonPlayerStatistic.getSavesFromPenalty(), getString(R.string.stats_penalties_saved), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getCatches(), getString(R.string.stats_catches), StatsData.Type.INTEGER)
                        .add((int) distributionPercentage, getString(R.string.stats_succ_distribution), StatsData.Type.PERCENT)
                        .build()
        );
    }

    /**
     * Defenders get raw counts only, so no derived values are computed before the grid is built.
     */
    private void setDefenderStats() {

        if (!isAdded()) {
            return;
        }

        View statCointainer = getView().findViewById(R.id.player_stat_container);
        ((ViewGroup) statCointainer).removeAllViews();
        ((ViewGroup) statCointainer).addView(
                new FootballStatisticsView.Builder(getActivity(), STATISTICS_COLUMN_NUM)
                        .add(mSeasonPlayerStatistic.getAppearances(), getString(R.string.stats_apperances), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getTackles(), getString(R.string.stats_tackles_made), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getBlockedShots(), getString(R.string.stats_blocked_shots), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getInterceptions(), getString(R.string.stats_total_interceptions), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getClearances(), getString(R.string.stats_clearances), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getAssists(), getString(R.string.stats_goal_assists), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getGoals(), getString(R.string.stats_goals), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getYellowCards(), getString(R.string.stats_yellow_cards), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getRedCards(), getString(R.string.stats_red_cards), StatsData.Type.INTEGER)
                        .build()
        );
    }

    private void setMidfielderStats() {

        if (!isAdded()) {
            return;
        }

        // Completion is accurate passes over all passes, e.g. 450 of 600 gives 75. passesPerMatch
        // starts as the pass total and is then divided by appearances.
        double completionPercentage = mSeasonPlayerStatistic.getAccuratePasses();
        double allPassesCount = mSeasonPlayerStatistic.getPasses();
        double passesPerMatch = allPassesCount;

        if (allPassesCount > 0)
            completionPercentage = completionPercentage / allPassesCount * 100;
        else
            completionPercentage = 0;

        double appearancesCount = mSeasonPlayerStatistic.getAppearances();

        // e.g. 600 passes over 20 appearances gives 30.0, shown as a FLOAT without truncation.
        // Zero appearances give 0.
        if (appearancesCount > 0)
            passesPerMatch = passesPerMatch / appearancesCount;
        else
            passesPerMatch = 0;

        View statCointainer = getView().findViewById(R.id.player_stat_container);
        ((ViewGroup) statCointainer).removeAllViews();
        ((ViewGroup) statCointainer).addView(
                new FootballStatisticsView.Builder(getActivity(), STATISTICS_COLUMN_NUM)
                        .add(mSeasonPlayerStatistic.getAppearances(), getString(R.string.stats_apperances), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getTackles(), getString(R.string.stats_tackles_made), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getInterceptions(), getString(R.string.stats_total_interceptions), StatsData.Type.INTEGER)
                        .add(passesPerMatch, getString(R.string.stats_passes_per_match), StatsData.Type.FLOAT)
                        .add((int) completionPercentage, getString(R.string.stats_pass_completion), StatsData.Type.PERCENT)
                        .add(mSeasonPlayerStatistic.getAssists(), getString(R.string.stats_goal_assists), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getGoals(), getString(R.string.stats_goals), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getYellowCards(), getString(R.string.stats_yellow_cards), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getRedCards(), getString(R.string.stats_red_cards), StatsData.Type.INTEGER)
                        .build()
        );
    }

    private void setStrikerStats() {
        if (!isAdded()) {
            return;
        }

        // Accuracy is shots on target over all shots, e.g. 20 of 50 gives 40. No shots give 0.
        double shootingAccuracy = mSeasonPlayerStatistic.getShotsOnTarget();
        double totalShots = mSeasonPlayerStatistic.getShots();

        if (totalShots > 0)
            shootingAccuracy = shootingAccuracy / totalShots * 100;
        else
            shootingAccuracy = 0;


        double dribleSuccessPercentage = mSeasonPlayerStatistic.getSuccessfulDribble();
        // The counts are cast to double before adding, so the sum and the division below are done
        // in floating point, e.g. 15 successful and 5 unsuccessful give 75.
        double totalDribles = (double) mSeasonPlayerStatistic.getSuccessfulDribble() + (double) mSeasonPlayerStatistic.getUnsuccessfulDribble();

        if (totalDribles > 0)
            dribleSuccessPercentage = dribleSuccessPercentage * 100 / totalDribles;
        else
            dribleSuccessPercentage = 0;

        View statCointainer = getView().findViewById(R.id.player_stat_container);
        ((ViewGroup) statCointainer).removeAllViews();
        ((ViewGroup) statCointainer).addView(
                new FootballStatisticsView.Builder(getActivity(), STATISTICS_COLUMN_NUM)
                        .add(mSeasonPlayerStatistic.getAppearances(), getString(R.string.stats_apperances), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getGoals(), getString(R.string.stats_goals), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getAssists(), getString(R.string.stats_goal_assists), StatsData.Type.INTEGER)
                        .add((int) shootingAccuracy, getString(R.string.stats_shooting_accuracy), StatsData.Type.PERCENT)
                        .add(mSeasonPlayerStatistic.getHeadedGoals(), getString(R.string.stats_headed_goals), StatsData.Type.INTEGER)
                        .add((int) dribleSuccessPercentage, getString(R.string.stats_dribble_succ), StatsData.Type.PERCENT)
                        .add(mSeasonPlayerStatistic.getOffsides(), getString(R.string.stats_offsides), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getYellowCards(), getString(R.string.stats_yellow_cards), StatsData.Type.INTEGER)
                        .add(mSeasonPlayerStatistic.getRedCards(), getString(R.string.stats_red_cards), StatsData.Type.INTEGER)
                        .build()
        );
    }

    private void setProperties(TextView txt, String title, String msg) {
        // The title is wrapped in a bold tag and joined to the value with a space, then parsed as
        // HTML, so any markup inside the title or value is interpreted rather than shown
        // literally.
        txt.setText(Html.fromHtml("<b>" + title + "</b> " + msg));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getCanonicalName() {
        return PlayerFragment.class.getName();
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
        return "Player profile";
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Built once from the current contract's team abbreviation and reused on later calls for
        // the life of this fragment. A player not found, or without a contract, gives no text.
        if (mDefaultTweetText == null && mPlayer != null && mPlayer.getActualContract() != null)
            mDefaultTweetText = "#" + mPlayer.getActualContract().getTeam(getActivity())
                    .getAbbreviation();
        // Returns an empty array rather than null when no hashtag could be built.
        return mDefaultTweetText == null ? new String[0] : new String[]{mDefaultTweetText};
    }

}
