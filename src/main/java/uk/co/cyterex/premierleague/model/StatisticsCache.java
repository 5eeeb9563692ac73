/*
 * Computes league-wide totals and ranked lists of teams and players from the app's data model, and
 * keeps them as JSON in shared preferences so they outlast a restart. When asked to store, the
 * constructor restores the saved values and compares the saved migration number with the data
 * model's current version, calling rebuild on a mismatch. Rebuild runs invalidate, which
 * recomputes each total and ranking from fresh data-model queries, then records the version and
 * writes everything back through saveState. Each ranking maps a zero-based position to an Item
 * holding names, an image URL, an integer value and a percentage flag. Team rankings keep every
 * row the data model returns, while player rankings stop at ten.
 */
package uk.co.cyterex.premierleague.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.SeasonPlayerStatistic;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;

/**
 * Lint's sparse-array hint is suppressed because the rankings are Integer-keyed HashMaps, the type
 * that TYPE describes to Gson for saving and restoring them.
 */
@SuppressLint("UseSparseArrays")
public class StatisticsCache {
    /**
     * Full generic type of a stored ranking, captured through an anonymous TypeToken subclass
     * because erasure would otherwise hide the key and value types. Gson needs it both to write
     * the maps and to read them back as HashMap<Integer, Item> with real Item values and Integer
     * keys rather than generic maps with string keys.
     */
    private static final Type TYPE =
            new TypeToken<HashMap<Integer, Item>>() {
            }.getType();
    /**
     * Sum of tackles over all teams, refilled by invalidateTotalLeagueTackles. It stays 0 until it
     * is restored or rebuilt. The goal and foul totals below follow the same pattern.
     */
    private int mTotalLeagueTackles = 0;
    /**
     * Team ranking maps. The key is the zero-based position and equals the Item's own position, so
     * a reader can fetch entries 0 to size minus one in order. Each starts empty and is either
     * cleared and refilled by its invalidate method or replaced outright by a setter, restoreState
     * or copyValues.
     */
    private Map<Integer, Item> mTeamsWithMostTackles = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostClearances = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostBlockedShots = new HashMap<Integer, Item>();
    /**
     * Player rankings differ from team rankings: they hold at most ten entries, because each
     * player invalidate loop breaks once position reaches 10.
     */
    private Map<Integer, Item> mPlayersWithMostTackles = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostSaves = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostCleanSheets = new HashMap<Integer, Item>();
    private int mTotalLeagueGoals = 0;
    private Map<Integer, Item> mTeamsWithMostGoalsScored = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostShotsOnTarget = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostGoalsPerShot = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostSuccessfulPasses = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostGoals = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostAssists = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostPasses = new HashMap<Integer, Item>();
    private int mTotalLeagueFouls = 0;
    private Map<Integer, Item> mTeamsWithMostFouls = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostBookings = new HashMap<Integer, Item>();
    private Map<Integer, Item> mTeamsWithMostOffsides = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostFouls = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostBookings = new HashMap<Integer, Item>();
    private Map<Integer, Item> mPlayersWithMostOffsides = new HashMap<Integer, Item>();
    /**
     * Data-model version the current values were built from, or -1 until restoreState or rebuild
     * sets it. The constructor compares it with the current version to decide whether to rebuild.
     */
    private int mMigrationNumber = -1;
    /**
     * Context used to reach the App, its data model, string resources and the team and player
     * lookups. Every invalidate method casts its application context to App, so the context must
     * belong to that application.
     */
    private Context mCtx = null;
    /**
     * Stays null when the cache is built with store false. In that case restoreState and saveState
     * must not run, because both read or write through it.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * With store false only the context is kept, leaving totals at 0, rankings empty and the
     * migration number at -1. With store true the saved state is loaded first and only then
     * checked against the data version. On a matching version the saved rankings are used without
     * querying any statistics.
     */
    public StatisticsCache(final Context ctx, final boolean store) {
        mCtx = ctx;
        // store decides whether this instance is backed by preferences at all.
        if (store) {
            // The preferences file is named after this class.
            // Renaming or moving the class points the cache at a different, empty file.
            mSharedPreferences = mCtx.getSharedPreferences(StatisticsCache.class.getCanonicalName(), Context.MODE_PRIVATE);
            // Loads every value, using resource defaults for keys never written. It also sets the
            // migration number that the check below reads.
            restoreState();
            // The stored rankings are rebuilt when they were made from another data version.
            final int version = ((App) mCtx.getApplicationContext()).getDataModel().getCurrentVersion();
            // On a first run the stored number defaults to -1, so this triggers a rebuild unless
            // the data model itself reports -1.
            if (getMigrationNumber() != version) {
                rebuild(version);
            }
        }
    }

    /**
     * Rebuilds every total and ranking from the data of the given version and stores them.
     */
    public void rebuild(final int version) {
        // The rankings are recomputed first and the version is stamped afterwards. If a query
        // throws, neither the version nor the preferences change, so the next construction with
        // store true sees the old number and tries the rebuild again.
        invalidate();
        setMigrationNumber(version);
        // Writes through mSharedPreferences, so rebuild needs an instance created with store true.
        saveState();
    }

    /**
     * Recomputes the three totals and all nineteen rankings in memory only; nothing is persisted
     * until saveState runs. Each step makes its own data-model query and touches only its own
     * field, so no step depends on another having run first.
     */
    public void invalidate() {
        invalidateTotalLeagueTackles();

        invalidateTeamsWithMostTackles();
        invalidateTeamsWithMostClearances();
        invalidateTeamsWithMostBlockedShotsOnGoal();

        invalidatePlayersWithMostTackles();
        invalidatePlayersWithMostSaves();
        invalidatePlayersWithMostCleanSheets();

        invalidateTotalLeagueGoals();

        invalidateTeamsWithMostGoals();
        invalidateTeamsWithMostShotsOnTarget();
        invalidateTeamsWithMostGoalsPerShot();
        invalidateTeamsWithMostSuccessfulPasses();

        invalidatePlayersWithMostGoals();
        invalidatePlayersWithMostAssists();
        invalidatePlayersWithMostSuccessfulPasses();

        invalidateTotalLeagueFouls();

        invalidateTeamsWithMostFouls();
        invalidateTeamsWithMostBookings();
        invalidateTeamsWithMostOffsides();

        invalidatePlayersWithMostFouls();
        invalidatePlayersWithMostBookings();
        invalidatePlayersWithMostOffsides();
    }

    /**
     * Adds up every team's tackles. The name-ordered list is used only for its contents, so its
     * order has no effect on the sum, and an empty list leaves the total at 0.
     */
    private void invalidateTotalLeagueTackles() {
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByName(app);
        int totalLeagueTackles = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            totalLeagueTackles += teamStatistic.getTackles();
        }

        setTotalLeagueTackles(totalLeagueTackles);
    }

    /**
     * Ranks teams in the order the data model returns for the tackles column and hands out
     * positions 0, 1, 2 and onwards. The value is the raw tackle count. No cap is applied, so the
     * map gets one entry per returned team row. The other column-ordered team rankings below
     * repeat this loop with a different column and getter.
     */
    private void invalidateTeamsWithMostTackles() {
        // Cleared before refilling because put only overwrites matching keys; a shorter result
        // would otherwise leave stale entries at the higher positions.
        mTeamsWithMostTackles.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "tackles");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            // A null player name marks a team row, and Item.toString then prints only the team
            // name.
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getTackles());
            // The map key and the Item's position come from the same counter, which keeps them
            // aligned.
            mTeamsWithMostTackles.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Same loop as the tackles ranking, ordered by the clearances column and showing each team's
     * clearance count.
     */
    private void invalidateTeamsWithMostClearances() {
        mTeamsWithMostClearances.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "clearances");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getClearances());
            mTeamsWithMostClearances.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Orders teams by the shots_on_goal_blocked_rank column and stores that same column's value,
     * read through getShotsOnGoalBlockedRank, as the displayed number.
     */
    private void invalidateTeamsWithMostBlockedShotsOnGoal() {
        mTeamsWithMostBlockedShots.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "shots_on_goal_blocked_rank");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getShotsOnGoalBlockedRank());
            mTeamsWithMostBlockedShots.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Builds the top ten players for the tackles column. The player name is the first and last
     * name joined by one space, and the image is the player's photo rather than a team logo. The
     * remaining column-ordered player rankings repeat this loop.
     */
    private void invalidatePlayersWithMostTackles() {
        mPlayersWithMostTackles.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(mCtx, "tackles");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            // A null first or last name would be concatenated as the text null, following Java
            // string concatenation.
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getTackles());
            mPlayersWithMostTackles.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                // Position is incremented before the check, so the break fires right after the
                // Item at position 9 is stored, giving ten entries. With fewer than ten rows the
                // loop simply ends early.
                break;
            }
        }
    }

    /**
     * Top ten by the saves column, showing each player's save count.
     */
    private void invalidatePlayersWithMostSaves() {
        mPlayersWithMostSaves.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(mCtx, "saves");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getSaves());
            mPlayersWithMostSaves.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Builds the top ten clean-sheet list with a custom order and an id filter instead of a single
     * column sort. The filter keeps only the first row seen for each player id.
     */
    private void invalidatePlayersWithMostCleanSheets() {
        mPlayersWithMostCleanSheets.clear();
        final App app = (App) mCtx.getApplicationContext();
        // Passes mCtx and a comparator instead of a column name, since the order combines a field
        // of the Player with a field of the statistic row.
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByComparator(mCtx, new Comparator<SeasonPlayerStatistic>() {
            @Override
            public int compare(final SeasonPlayerStatistic lhs, final SeasonPlayerStatistic rhs) {
                final Player lplayer = lhs.getPlayer(mCtx);
                final Player rplayer = rhs.getPlayer(mCtx);

                // Sorts by the player's position index ascending first, and only within an equal
                // index by clean sheets descending. For example, index 0 with 2 clean sheets comes
                // before index 1 with 15. Two index-0 rows with 14 and 9 are ordered 14 then 9,
                // and equal index and count compare as 0.
                if (lplayer.getPositionIndex() <= rplayer.getPositionIndex()) {
                    if (lplayer.getPositionIndex() < rplayer.getPositionIndex()) {
                        return -1;
                    } else if (lhs.getCleanSheets() > rhs.getCleanSheets()) {
                        return -1;
                    } else if (lhs.getCleanSheets() < rhs.getCleanSheets()) {
                        return 1;
                    }
                } else {
                    return 1;
                }

                return 0;
            }
        });
        // Player ids that already hold a position. A later row for the same id is skipped and does
        // not use up a position. The list holds at most ten ids, because the loop stops at
        // position 10.
        final List<Integer> filtererdPlayers = new ArrayList<Integer>();
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            if (filtererdPlayers.contains(playerStatistic.getPlayer(null).getId())) {
                continue;
            }

            filtererdPlayers.add(playerStatistic.getPlayer(null).getId());
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getCleanSheets());
            mPlayersWithMostCleanSheets.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Sums goals scored across all teams, using the same approach as the tackles total.
     */
    private void invalidateTotalLeagueGoals() {
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByName(app);
        int totalLeagueGoals = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            totalLeagueGoals += teamStatistic.getGoals_scored();
        }

        setTotalLeagueGoals(totalLeagueGoals);
    }

    /**
     * Ranks teams by the goals_scored column, with the raw goal count as the value.
     */
    private void invalidateTeamsWithMostGoals() {
        mTeamsWithMostGoalsScored.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "goals_scored");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getGoals_scored());
            mTeamsWithMostGoalsScored.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Ranks teams by the shots_on_target column, showing shots on target.
     */
    private void invalidateTeamsWithMostShotsOnTarget() {
        mTeamsWithMostShotsOnTarget.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "shots_on_target");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getShotsOnTarget());
            mTeamsWithMostShotsOnTarget.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Conversion rate as a percentage of shots: goals times 100 over shots, so 60 goals from 400
     * shots gives 15.0. Zero shots or zero goals yield 0, which also avoids dividing by zero. The
     * 100.0f factor forces float division, so 60 over 400 is not truncated to 0.
     */
    private float getGoalsPerShot(final SeasonTeamStatistic teamStatistic) {
        float goalsPerShot = 0.0f;

        if ((teamStatistic.getShots() > 0) && (teamStatistic.getGoals_scored() > 0)) {
            goalsPerShot = teamStatistic.getGoals_scored() * 100.0f / teamStatistic.getShots();
        }
        return goalsPerShot;
    }

    /**
     * Sorts all teams by that percentage, highest first. Both rates are recomputed on every
     * comparison, and equal rates compare as 0.
     */
    private void invalidateTeamsWithMostGoalsPerShot() {
        mTeamsWithMostGoalsPerShot.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByComparator(new Comparator<SeasonTeamStatistic>() {
            @Override
            public int compare(final SeasonTeamStatistic lhs, final SeasonTeamStatistic rhs) {
                final float lGoalsPerShot = getGoalsPerShot(lhs);
                final float rGoalsPerShot = getGoalsPerShot(rhs);

                if (lGoalsPerShot > rGoalsPerShot) {
                    return -1;
                } else if (lGoalsPerShot < rGoalsPerShot) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            // The percentage flag makes Item.toString append a percent sign to the value.
            item.setPercentageValue(true);
            // The int cast truncates, so 14.8 is stored as 14. Sorting used the unrounded float,
            // so teams that show the same stored number keep their float-based order.
            item.setValue((int) getGoalsPerShot(teamStatistic));
            mTeamsWithMostGoalsPerShot.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Pass completion as a percentage: completed passes times 100 over attempted passes, so 15000
     * of 18000 gives about 83.33. If either count is 0 the result is 0 and the division is
     * skipped.
     */
    private float getSuccessfulPasses(final SeasonTeamStatistic teamStatistic) {
        float successfulPasses = 0.0f;

        if ((teamStatistic.getPassesCompleted() > 0) && (teamStatistic.getPasses() > 0)) {
            successfulPasses = teamStatistic.getPassesCompleted() * 100.0f / teamStatistic.getPasses();
        }
        return successfulPasses;
    }

    /**
     * Ranks teams by completion percentage, highest first, recomputing both rates in each
     * comparison.
     */
    private void invalidateTeamsWithMostSuccessfulPasses() {
        mTeamsWithMostSuccessfulPasses.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByComparator(new Comparator<SeasonTeamStatistic>() {
            @Override
            public int compare(final SeasonTeamStatistic lhs, final SeasonTeamStatistic rhs) {
                final float lSuccessfulPasses = getSuccessfulPasses(lhs);
                final float rSuccessfulPasses = getSuccessfulPasses(rhs);

                if (lSuccessfulPasses > rSuccessfulPasses) {
                    return -1;
                } else if (lSuccessfulPasses < rSuccessfulPasses) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(true);
            // Stored truncated to an int, so 83.33 becomes 83, with the percentage flag set for
            // display.
            item.setValue((int) getSuccessfulPasses(teamStatistic));
            mTeamsWithMostSuccessfulPasses.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Top ten by the goals column, showing each player's goal count.
     */
    private void invalidatePlayersWithMostGoals() {
        mPlayersWithMostGoals.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(mCtx, "goals");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getGoals());
            mPlayersWithMostGoals.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Top ten by the assists column, showing each player's assist count.
     */
    private void invalidatePlayersWithMostAssists() {
        mPlayersWithMostAssists.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(mCtx, "assists");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getAssists());
            mPlayersWithMostAssists.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Top ten by the accurate_passes column. The result goes into mPlayersWithMostPasses, which
     * saveState writes under the PlayersWithMostPasses key.
     */
    private void invalidatePlayersWithMostSuccessfulPasses() {
        mPlayersWithMostPasses.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(mCtx, "accurate_passes");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getAccuratePasses());
            mPlayersWithMostPasses.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Sums fouls conceded across all teams. The order of the name-sorted list has no effect on the
     * result.
     */
    private void invalidateTotalLeagueFouls() {
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByName(app);
        int totalLeagueFouls = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            totalLeagueFouls += teamStatistic.getFoulsConceded();
        }

        setTotalLeagueFouls(totalLeagueFouls);
    }

    /**
     * Ranks teams by the fouls_conceded column, with the fouls-conceded count as the value.
     */
    private void invalidateTeamsWithMostFouls() {
        mTeamsWithMostFouls.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "fouls_conceded");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getFoulsConceded());
            mTeamsWithMostFouls.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Bookings count each red and yellow card once, unweighted, so 3 red plus 60 yellow gives 63.
     */
    private int getBookings(final SeasonTeamStatistic teamStatistic) {
        return teamStatistic.getRedCards() + teamStatistic.getYellowCards();
    }

    /**
     * Ranks teams by that booking sum, highest first. The comparator computes the sum for both
     * sides, because no single column holds it.
     */
    private void invalidateTeamsWithMostBookings() {
        mTeamsWithMostBookings.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByComparator(new Comparator<SeasonTeamStatistic>() {
            @Override
            public int compare(final SeasonTeamStatistic lhs, final SeasonTeamStatistic rhs) {
                final int lBookings = getBookings(lhs);
                final int rBookings = getBookings(rhs);

                if (lBookings > rBookings) {
                    return -1;
                } else if (lBookings < rBookings) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(getBookings(teamStatistic));
            // The value is the same sum the comparator sorted by, so the displayed order and
            // values agree.
            mTeamsWithMostBookings.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Ranks teams by the offsides column, showing each team's offside count.
     */
    private void invalidateTeamsWithMostOffsides() {
        mTeamsWithMostOffsides.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonTeamStatistic> teamStatistics = app.getDataModel().getAllSeasonTeamStatisticsOrderByColumnName(app, "offsides");
        int position = 0;

        for (final SeasonTeamStatistic teamStatistic : teamStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(teamStatistic.getTeam(mCtx).getName());
            item.setPlayerName(null);
            item.setImageUrl(teamStatistic.getTeam(mCtx).getTeamLogoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(teamStatistic.getOffsides());
            mTeamsWithMostOffsides.put(position, item);

            // Next position
            position++;
        }
    }

    /**
     * Top ten players by the fouls_conceded column.
     */
    private void invalidatePlayersWithMostFouls() {
        mPlayersWithMostFouls.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(app, "fouls_conceded");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getFoulsConceded());
            mPlayersWithMostFouls.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Player version of the booking sum: red cards plus yellow cards, so 1 plus 8 gives 9.
     */
    private int getBookings(final SeasonPlayerStatistic playerStatistic) {
        return playerStatistic.getRedCards() + playerStatistic.getYellowCards();
    }

    /**
     * Top ten players by booking sum, highest first. The comparator sort is used because the sum
     * is computed here rather than read from a column.
     */
    private void invalidatePlayersWithMostBookings() {
        mPlayersWithMostBookings.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByComparator(app, new Comparator<SeasonPlayerStatistic>() {
            @Override
            public int compare(final SeasonPlayerStatistic lhs, final SeasonPlayerStatistic rhs) {
                final int lBookings = getBookings(lhs);
                final int rBookings = getBookings(rhs);

                if (lBookings > rBookings) {
                    return -1;
                } else if (lBookings < rBookings) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            // Shows the same sum the list was sorted by.
            item.setValue(getBookings(playerStatistic));
            mPlayersWithMostBookings.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Top ten players by the offsides column.
     */
    private void invalidatePlayersWithMostOffsides() {
        mPlayersWithMostOffsides.clear();
        final App app = (App) mCtx.getApplicationContext();
        final List<SeasonPlayerStatistic> playerStatistics = app.getDataModel().getAllSeasonPlayerStatisticsOrderByColumnName(app, "offsides");
        int position = 0;

        for (final SeasonPlayerStatistic playerStatistic : playerStatistics) {
            final Item item = new Item();
            item.setPosition(position);
            item.setTeamName(playerStatistic.getTeam(mCtx).getName());
            item.setPlayerName(playerStatistic.getPlayer(mCtx).getFirstName() + " " + playerStatistic.getPlayer(mCtx).getLastName());
            item.setImageUrl(playerStatistic.getPlayer(mCtx).getPhotoUrl()); // might be null and that's ok
            item.setPercentageValue(false);
            item.setValue(playerStatistic.getOffsides());
            mPlayersWithMostOffsides.put(position, item);

            // Next position
            position++;

            // Only top 10
            if (position >= 10) {
                break;
            }
        }
    }

    /**
     * Writes the migration number, the three totals and all nineteen rankings through one editor,
     * each ranking as JSON typed by TYPE. The key names must match the ones restoreState reads, or
     * restored values fall back to resource defaults.
     */
    public void saveState() {
        final Gson gson = new GsonBuilder().create();

        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        // The version goes into the same commit as the rankings, so a later load sees a version
        // that matches the rankings written with it.
        editor.putInt("MigrationNumber", getMigrationNumber());

        editor.putInt("TotalLeagueTackles", getTotalLeagueTackles());
        editor.putString("TeamsWithMostTackles", gson.toJson(getTeamsWithMostTackles(), TYPE));
        editor.putString("TeamsWithMostClearances", gson.toJson(getTeamsWithMostClearances(), TYPE));
        editor.putString("TeamsWithMostBlockedShots", gson.toJson(getTeamsWithMostBlockedShots(), TYPE));
        editor.putString("PlayersWithMostTackles", gson.toJson(getPlayersWithMostTackles(), TYPE));
        editor.putString("PlayersWithMostSaves", gson.toJson(getPlayersWithMostSaves(), TYPE));
        editor.putString("PlayersWithMostCleanSheets", gson.toJson(getPlayersWithMostCleanSheets(), TYPE));

        editor.putInt("TotalLeagueGoals", getTotalLeagueGoals());
        editor.putString("TeamsWithMostGoalsScored", gson.toJson(getTeamsWithMostGoalsScored(), TYPE));
        editor.putString("TeamsWithMostShotsOnTarget", gson.toJson(getTeamsWithMostShotsOnTarget(), TYPE));
        editor.putString("TeamsWithMostGoalsPerShot", gson.toJson(getTeamsWithMostGoalsPerShot(), TYPE));
        editor.putString("TeamsWithMostSuccessfulPasses", gson.toJson(getTeamsWithMostSuccessfulPasses(), TYPE));
        editor.putString("PlayersWithMostGoals", gson.toJson(getPlayersWithMostGoals(), TYPE));
        editor.putString("PlayersWithMostAssists", gson.toJson(getPlayersWithMostAssists(), TYPE));
        editor.putString("PlayersWithMostPasses", gson.toJson(getPlayersWithMostPasses(), TYPE));

        editor.putInt("TotalLeagueFouls", getTotalLeagueFouls());
        editor.putString("TeamsWithMostFouls", gson.toJson(getTeamsWithMostFouls(), TYPE));
        editor.putString("TeamsWithMostBookings", gson.toJson(getTeamsWithMostBookings(), TYPE));
        editor.putString("TeamsWithMostOffsides", gson.toJson(getTeamsWithMostOffsides(), TYPE));
        editor.putString("PlayersWithMostFouls", gson.toJson(getPlayersWithMostFouls(), TYPE));
        editor.putString("PlayersWithMostBookings", gson.toJson(getPlayersWithMostBookings(), TYPE));
        editor.putString("PlayersWithMostOffsides", gson.toJson(getPlayersWithMostOffsides(), TYPE));

        // commit applies the whole batch and writes synchronously before returning, so a
        // construction that follows reads these values.
        editor.commit();
    }

    /**
     * Reads every saved value. The migration number falls back to -1 and everything else to string
     * resources. The total defaults are parsed with Integer.parseInt, so those resources must hold
     * integer text or a NumberFormatException is thrown. The ranking defaults are JSON text parsed
     * with TYPE.
     */
    private void restoreState() {
        final Gson gson = new GsonBuilder().create();

        setMigrationNumber(mSharedPreferences.getInt("MigrationNumber", -1));

        // Integer totals are read with getInt, and a missing key uses the parsed resource default.
        setTotalLeagueTackles(mSharedPreferences.getInt("TotalLeagueTackles", Integer.parseInt(mCtx.getString(R.string.TotalLeagueTackles))));
        // The unchecked cast matches TYPE. If Gson returns null, the setter ignores it and the
        // field keeps its current map.
        setTeamsWithMostTackles((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostTackles", mCtx.getString(R.string.TeamsWithMostTackles)), TYPE));
        setTeamsWithMostClearances((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostClearances", mCtx.getString(R.string.TeamsWithMostClearances)), TYPE));
        setTeamsWithMostBlockedShots((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostBlockedShots", mCtx.getString(R.string.TeamsWithMostBlockedShots)), TYPE));
        setPlayersWithMostTackles((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostTackles", mCtx.getString(R.string.PlayersWithMostTackles)), TYPE));
        setPlayersWithMostSaves((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostSaves", mCtx.getString(R.string.PlayersWithMostSaves)), TYPE));
        setPlayersWithMostCleanSheets((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostCleanSheets", mCtx.getString(R.string.PlayersWithMostCleanSheets)), TYPE));

        setTotalLeagueGoals(mSharedPreferences.getInt("TotalLeagueGoals", Integer.parseInt(mCtx.getString(R.string.TotalLeagueGoals))));
        setTeamsWithMostGoalsScored((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostGoalsScored", mCtx.getString(R.string.TeamsWithMostGoalsScored)), TYPE));
        setTeamsWithMostShotsOnTarget((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostShotsOnTarget", mCtx.getString(R.string.TeamsWithMostShotsOnTarget)), TYPE));
        setTeamsWithMostGoalsPerShot((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostGoalsPerShot", mCtx.getString(R.string.TeamsWithMostGoalsPerShot)), TYPE));
        setTeamsWithMostSuccessfulPasses((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostSuccessfulPasses", mCtx.getString(R.string.TeamsWithMostSuccessfulPasses)), TYPE));
        setPlayersWithMostGoals((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostGoals", mCtx.getString(R.string.PlayersWithMostGoals)), TYPE));
        setPlayersWithMostAssists((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostAssists", mCtx.getString(R.string.PlayersWithMostAssists)), TYPE));
        setPlayersWithMostPasses((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostPasses", mCtx.getString(R.string.PlayersWithMostPasses)), TYPE));

        setTotalLeagueFouls(mSharedPreferences.getInt("TotalLeagueFouls", Integer.parseInt(mCtx.getString(R.string.TotalLeagueFouls))));
        setTeamsWithMostFouls((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostFouls", mCtx.getString(R.string.TeamsWithMostFouls)), TYPE));
        setTeamsWithMostBookings((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostBookings", mCtx.getString(R.string.TeamsWithMostBookings)), TYPE));
        setTeamsWithMostOffsides((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("TeamsWithMostOffsides", mCtx.getString(R.string.TeamsWithMostOffsides)), TYPE));
        setPlayersWithMostFouls((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostFouls", mCtx.getString(R.string.PlayersWithMostFouls)), TYPE));
        setPlayersWithMostBookings((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostBookings", mCtx.getString(R.string.PlayersWithMostBookings)), TYPE));
        setPlayersWithMostOffsides((Map<Integer, Item>) gson.fromJson(mSharedPreferences.getString("PlayersWithMostOffsides", mCtx.getString(R.string.PlayersWithMostOffsides)), TYPE));
    }

    /**
     * The version the current values were built from, or -1 when never restored or rebuilt.
     */
    public int getMigrationNumber() {
        return mMigrationNumber;
    }

    /**
     * Changes memory only; rebuild pairs it with saveState so the stored number and rankings move
     * together.
     */
    public void setMigrationNumber(final int migrationNumber) {
        mMigrationNumber = migrationNumber;
    }

    public int getTotalLeagueTackles() {
        return mTotalLeagueTackles;
    }

    public void setTotalLeagueTackles(int mTotalLeagueTackles) {
        this.mTotalLeagueTackles = mTotalLeagueTackles;
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes also changes what
     * saveState writes.
     */
    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostTackles() {
        return mTeamsWithMostTackles;
    }

    /*package*/ void setTeamsWithMostTackles(final Map<Integer, Item> teamsWithMostTackles) {
        // Null is ignored, so a null parse result in restoreState leaves the previous map in
        // place. A non-null map is stored by reference, not copied.
        if (teamsWithMostTackles != null) {
            mTeamsWithMostTackles = teamsWithMostTackles;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostClearances() {
        return mTeamsWithMostClearances;
    }

    /*package*/ void setTeamsWithMostClearances(final Map<Integer, Item> teamsWithMostClearances) {
        // Follows the same null-ignoring, by-reference rule as the tackles setter, as do the other
        // ranking setters below.
        if (teamsWithMostClearances != null) {
            mTeamsWithMostClearances = teamsWithMostClearances;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostBlockedShots() {
        return mTeamsWithMostBlockedShots;
    }

    /*package*/ void setTeamsWithMostBlockedShots(final Map<Integer, Item> teamsWithMostBlockedShots) {
        if (teamsWithMostBlockedShots != null) {
            mTeamsWithMostBlockedShots = teamsWithMostBlockedShots;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostTackles() {
        return mPlayersWithMostTackles;
    }

    /*package*/ void setPlayersWithMostTackles(final Map<Integer, Item> playersWithMostTackles) {
        if (playersWithMostTackles != null) {
            mPlayersWithMostTackles = playersWithMostTackles;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostSaves() {
        return mPlayersWithMostSaves;
    }

    /*package*/ void setPlayersWithMostSaves(final Map<Integer, Item> playersWithMostSaves) {
        if (playersWithMostSaves != null) {
            mPlayersWithMostSaves = playersWithMostSaves;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostCleanSheets() {
        return mPlayersWithMostCleanSheets;
    }

    /*package*/ void setPlayersWithMostCleanSheets(final Map<Integer, Item> playersWithMostCleanSheets) {
        if (playersWithMostCleanSheets != null) {
            mPlayersWithMostCleanSheets = playersWithMostCleanSheets;
        }
    }

    public int getTotalLeagueGoals() {
        return mTotalLeagueGoals;
    }

    public void setTotalLeagueGoals(int mTotalLeagueGoals) {
        this.mTotalLeagueGoals = mTotalLeagueGoals;
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostGoalsScored() {
        return mTeamsWithMostGoalsScored;
    }

    /*package*/ void setTeamsWithMostGoalsScored(final Map<Integer, Item> teamsWithMostGoalsScored) {
        if (teamsWithMostGoalsScored != null) {
            mTeamsWithMostGoalsScored = teamsWithMostGoalsScored;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostShotsOnTarget() {
        return mTeamsWithMostShotsOnTarget;
    }

    /*package*/ void setTeamsWithMostShotsOnTarget(final Map<Integer, Item> teamsWithMostShotsOnTarget) {
        if (teamsWithMostShotsOnTarget != null) {
            mTeamsWithMostShotsOnTarget = teamsWithMostShotsOnTarget;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostGoalsPerShot() {
        return mTeamsWithMostGoalsPerShot;
    }

    /*package*/ void setTeamsWithMostGoalsPerShot(final Map<Integer, Item> teamsWithMostGoalsPerShot) {
        if (teamsWithMostGoalsPerShot != null) {
            mTeamsWithMostGoalsPerShot = teamsWithMostGoalsPerShot;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostSuccessfulPasses() {
        // The values here are truncated pass-completion percentages, also flagged as percentages.
        return mTeamsWithMostSuccessfulPasses;
    }

    /*package*/ void setTeamsWithMostSuccessfulPasses(final Map<Integer, Item> teamsWithMostSuccessfulPasses) {
        if (teamsWithMostSuccessfulPasses != null) {
            mTeamsWithMostSuccessfulPasses = teamsWithMostSuccessfulPasses;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostGoals() {
        return mPlayersWithMostGoals;
    }

    /*package*/ void setPlayersWithMostGoals(final Map<Integer, Item> playersWithMostGoals) {
        if (playersWithMostGoals != null) {
            mPlayersWithMostGoals = playersWithMostGoals;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostAssists() {
        return mPlayersWithMostAssists;
    }

    /*package*/ void setPlayersWithMostAssists(final Map<Integer, Item> playersWithMostAssists) {
        if (playersWithMostAssists != null) {
            mPlayersWithMostAssists = playersWithMostAssists;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostPasses() {
        return mPlayersWithMostPasses;
    }

    /*package*/ void setPlayersWithMostPasses(final Map<Integer, Item> playersWithMostPasses) {
        if (playersWithMostPasses != null) {
            mPlayersWithMostPasses = playersWithMostPasses;
        }
    }

    @SuppressWarnings("unused")
    public int getTotalLeagueFouls() {
        return mTotalLeagueFouls;
    }

    public void setTotalLeagueFouls(int mTotalLeagueFouls) {
        this.mTotalLeagueFouls = mTotalLeagueFouls;
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostFouls() {
        return mTeamsWithMostFouls;
    }

    /*package*/ void setTeamsWithMostFouls(final Map<Integer, Item> teamsWithMostFouls) {
        if (teamsWithMostFouls != null) {
            mTeamsWithMostFouls = teamsWithMostFouls;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostBookings() {
        // The values here are red plus yellow card sums.
        return mTeamsWithMostBookings;
    }

    /*package*/ void setTeamsWithMostBookings(final Map<Integer, Item> teamsWithMostBookings) {
        if (teamsWithMostBookings != null) {
            mTeamsWithMostBookings = teamsWithMostBookings;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getTeamsWithMostOffsides() {
        return mTeamsWithMostOffsides;
    }

    /*package*/ void setTeamsWithMostOffsides(final Map<Integer, Item> teamsWithMostOffsides) {
        if (teamsWithMostOffsides != null) {
            mTeamsWithMostOffsides = teamsWithMostOffsides;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostFouls() {
        return mPlayersWithMostFouls;
    }

    /*package*/ void setPlayersWithMostFouls(final Map<Integer, Item> playersWithMostFouls) {
        if (playersWithMostFouls != null) {
            mPlayersWithMostFouls = playersWithMostFouls;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostBookings() {
        return mPlayersWithMostBookings;
    }

    /*package*/ void setPlayersWithMostBookings(final Map<Integer, Item> playersWithMostBookings) {
        if (playersWithMostBookings != null) {
            mPlayersWithMostBookings = playersWithMostBookings;
        }
    }

    @SuppressWarnings("unused")
    public Map<Integer, Item> getPlayersWithMostOffsides() {
        return mPlayersWithMostOffsides;
    }

    /*package*/ void setPlayersWithMostOffsides(final Map<Integer, Item> playersWithMostOffsides) {
        if (playersWithMostOffsides != null) {
            mPlayersWithMostOffsides = playersWithMostOffsides;
        }
    }

    /**
     * Takes every total, every ranking and the migration number from temp, but keeps this
     * instance's context and preferences. The maps are assigned by reference, so both caches then
     * share the same map objects, and a later invalidate on either one clears and refills rankings
     * the other also sees. Nothing is persisted until saveState runs.
     */
    public void copyValues(final StatisticsCache temp) {
        mTotalLeagueTackles = temp.mTotalLeagueTackles;
        mMigrationNumber = temp.mMigrationNumber;
        mTeamsWithMostTackles = temp.mTeamsWithMostTackles;
        mTeamsWithMostClearances = temp.mTeamsWithMostClearances;
        mTeamsWithMostBlockedShots = temp.mTeamsWithMostBlockedShots;
        mPlayersWithMostTackles = temp.mPlayersWithMostTackles;
        mPlayersWithMostSaves = temp.mPlayersWithMostSaves;
        mPlayersWithMostCleanSheets = temp.mPlayersWithMostCleanSheets;

        mTotalLeagueGoals = temp.mTotalLeagueGoals;
        mTeamsWithMostGoalsScored = temp.mTeamsWithMostGoalsScored;
        mTeamsWithMostShotsOnTarget = temp.mTeamsWithMostShotsOnTarget;
        mTeamsWithMostGoalsPerShot = temp.mTeamsWithMostGoalsPerShot;
        mTeamsWithMostSuccessfulPasses = temp.mTeamsWithMostSuccessfulPasses;
        mPlayersWithMostGoals = temp.mPlayersWithMostGoals;
        mPlayersWithMostAssists = temp.mPlayersWithMostAssists;
        mPlayersWithMostPasses = temp.mPlayersWithMostPasses;

        mTotalLeagueFouls = temp.mTotalLeagueFouls;
        mTeamsWithMostFouls = temp.mTeamsWithMostFouls;
        mTeamsWithMostBookings = temp.mTeamsWithMostBookings;
        mTeamsWithMostOffsides = temp.mTeamsWithMostOffsides;
        mPlayersWithMostFouls = temp.mPlayersWithMostFouls;
        mPlayersWithMostBookings = temp.mPlayersWithMostBookings;
        mPlayersWithMostOffsides = temp.mPlayersWithMostOffsides;
    }

    /**
     * One ranking row. Gson reads and writes its private fields directly when saving and
     * restoring, so a field's name is its JSON key, and renaming one leaves data saved under the
     * old key unread.
     */
    public static class Item {
        /**
         * Zero-based, and equal to the map key the row is stored under.
         */
        private int position;
        /**
         * A count, or a whole percentage when percentageValue is set, such as 15 for 15.0.
         */
        private int value;
        /**
         * True only for the goals-per-shot and pass-completion team rankings, and false for every
         * other ranking.
         */
        private boolean percentageValue;
        /**
         * Filled for both kinds of row; for player rows it is the team taken from the player's
         * statistic row.
         */
        private String teamName;
        /**
         * Null for team rows, where toString switches to the team-only format.
         */
        private String playerName;
        /**
         * The team logo URL for team rows and the player photo URL for player rows.
         */
        private String imageUrl;

        public int getPosition() {
            return position;
        }

        public void setPosition(final int position) {
            this.position = position;
        }

        public int getValue() {
            return value;
        }

        public void setValue(final int value) {
            this.value = value;
        }

        public boolean isPercentageValue() {
            return percentageValue;
        }

        public void setPercentageValue(final boolean percentageValue) {
            this.percentageValue = percentageValue;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(final String teamName) {
            this.teamName = teamName;
        }

        public String getPlayerName() {
            return playerName;
        }

        public void setPlayerName(final String playerName) {
            this.playerName = playerName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(final String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            // Team rows print as Pos 0: Team A - 63 and player rows as Pos 2: A Player(Team A) -
            // 15, with no space before the bracket. A percentage row adds a trailing percent sign,
            // as in Pos 0: Team A - 15%.
            builder.append("Pos ").append(position).append(": ").append(playerName == null ? teamName : playerName + "(" + teamName + ")").append(" - ").append(value).append(isPercentageValue() ? "%" : "");
            return builder.toString();
        }
    }
}
