/*
 * Maps one row of the season_player_statistics table through ORMLite annotations, tying a player,
 * a season and a team to a set of integer season counters. Player, season and team are held as
 * foreign references that may carry little more than their ids, so each getter that takes a
 * Context can refresh its reference through the application's data model before returning it. The
 * static fillContentValues works without any instance: it reads the string map of a DataUpdate and
 * copies each recognised key, parsed as an integer, into Android ContentValues under the same
 * column name. The ORMLite mapping and that method share the column names, so a new counter needs
 * a field, accessors and a matching block in fillContentValues.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = SeasonPlayerStatistic.TABLENAME)
public class SeasonPlayerStatistic {

    static final String TABLENAME = "season_player_statistics";

   /**
    * Primary key declared with id = true but not generatedId, so ORMLite does not create it: each
    * row's id has to be set through setId before a create, and fillContentValues never copies an
    * id.
    */
   @DatabaseField(id = true)
   private int id;

   /**
    * Foreign column that ORMLite names player_id by default; with foreignAutoRefresh the Player is
    * loaded from its own table whenever this row is queried, yet getPlayer still checks
    * hasFullData before returning it.
    */
   @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
   private Player player;

   /**
    * Foreign without foreignAutoRefresh, so a queried row holds a Season with only its id filled
    * in; code that needs the other season fields should go through getSeason(Context), which
    * refreshes it.
    */
   @DatabaseField(canBeNull = false, foreign = true)
   private Season season;

   /**
    * Same mapping as player, stored in the team_id column; getTeam applies the same lazy refresh.
    */
   @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
   private Team team;

   /**
    * Each counter below is a primitive int declared not null, so an instance that was never set or
    * loaded holds 0 for it; the column name is the field name, which is also the key
    * fillContentValues looks for.
    */
   @DatabaseField(canBeNull = false)
   private int appearances;

   @DatabaseField(canBeNull = false)
   private int clearances;

   @DatabaseField(canBeNull = false)
   private int blocked_shots;

   @DatabaseField(canBeNull = false)
   private int interceptions;

   @DatabaseField(canBeNull = false)
   private int tackles;

   @DatabaseField(canBeNull = false)
   private int tackles_won;

   @DatabaseField(canBeNull = false)
   private int passes;

   @DatabaseField(canBeNull = false)
   private int accurate_passes;

   @DatabaseField(canBeNull = false)
   private int assists;

   @DatabaseField(canBeNull = false)
   private int goals;

    @DatabaseField(canBeNull = false)
   private int shots;

    @DatabaseField(canBeNull = false)
   private int shots_on_target;

    @DatabaseField(canBeNull = false)
   private int shots_off_target;

    @DatabaseField(canBeNull = false)
   private int fouls_conceded;

    @DatabaseField(canBeNull = false)
   private int yellow_cards;

    @DatabaseField(canBeNull = false)
   private int red_cards;

    @DatabaseField(canBeNull = false)
   private int saves;

    @DatabaseField(canBeNull = false)
   private int clean_sheets;

    @DatabaseField(canBeNull = false)
   private int offsides;

    @DatabaseField(canBeNull = false)
   private int headed_goals;

    @DatabaseField(canBeNull = false)
   private int successful_dribble;

    @DatabaseField(canBeNull = false)
   private int unsuccessful_dribble;

    @DatabaseField(canBeNull = false)
   private int saves_from_penalty;

    @DatabaseField(canBeNull = false)
   private int goals_conceded;

    @DatabaseField(canBeNull = false)
   private int successful_distribution;

    @DatabaseField(canBeNull = false)
   private int unsuccessful_distribution;

    @DatabaseField(canBeNull = false)
   private int saves_from_inside_box;

    @DatabaseField(canBeNull = false)
   private int saves_from_outside_box;

    @DatabaseField(canBeNull = false)
   private int catches;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Refreshes only when all three hold: a Context is given, a player is set, and hasFullData()
     * reports false. The refresh goes through the object returned by getApplicationContext, so the
     * application must be an App or the cast throws ClassCastException. ORMLite's refresh updates
     * the held Player in place, and that same reference is returned; with a null ctx the player
     * comes back without any database access.
     */
    public Player getPlayer(Context ctx) {
        if (ctx != null && player != null && !player.hasFullData()) {
            ((App)ctx.getApplicationContext()).getDataModel().getRuntimeExceptionDao(Player.class).refresh(player);
        }
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Same lazy refresh as getPlayer, using the Season DAO. Precondition: when ctx is non-null,
     * season must be set, because hasFullData is called on it with no null check and would throw
     * NullPointerException.
     */
    public Season getSeason(Context ctx) {
        if (ctx != null && !season.hasFullData()){
            ((App)ctx.getApplicationContext()).getDataModel().getRuntimeExceptionDao(Season.class).refresh(season);
        }
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    /**
     * Same precondition as getSeason: a non-null ctx requires team to be set, and the refresh runs
     * through the Team DAO.
     */
    public Team getTeam(Context ctx) {
        if (ctx != null && !team.hasFullData()){
            ((App)ctx.getApplicationContext()).getDataModel().getRuntimeExceptionDao(Team.class).refresh(team);
        }
        return team;
    }

    public int getAppearances() {
        return appearances;
    }

    public void setAppearances(int appearances) {
        this.appearances = appearances;
    }

    public int getClearances() {
        return clearances;
    }

    public void setClearances(int clearances) {
        this.clearances = clearances;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public int getBlockedShots() {
        return blocked_shots;
    }

    public void setBlockedShots(int blocked_shots) {
        this.blocked_shots = blocked_shots;
    }

    public int getInterceptions() {
        return interceptions;
    }

    public void setInterceptions(int interceptions) {
        this.interceptions = interceptions;
    }

    public int getTackles() {
        return tackles;
    }

    public void setTackles(int tackles) {
        this.tackles = tackles;
    }

    public int getTacklesWon() {
        return tackles_won;
    }

    public void setTacklesWon(int tackles_won) {
        this.tackles_won = tackles_won;
    }

    public int getPasses() {
        return passes;
    }

    public void setPasses(int passes) {
        this.passes = passes;
    }

    public int getAccuratePasses() {
        return accurate_passes;
    }

    public void setAccuratePasses(int accurate_passes) {
        this.accurate_passes = accurate_passes;
    }

    public int getAssists() {
        return assists;
    }

    public void setAssists(int assists) {
        this.assists = assists;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public int getShots() {
        return shots;
    }

    public void setShots(int shots) {
        this.shots = shots;
    }

    public int getShotsOnTarget() {
        return shots_on_target;
    }

    public void setShotsOnTarget(int shots_on_target) {
        this.shots_on_target = shots_on_target;
    }

    public int getShotsOffTarget() {
        return shots_off_target;
    }

    public void setShotsOffTarget(int shots_off_target) {
        this.shots_off_target = shots_off_target;
    }

    public int getFoulsConceded() {
        return fouls_conceded;
    }

    public void setFoulsConceded(int fouls_conceded) {
        this.fouls_conceded = fouls_conceded;
    }

    public int getYellowCards() {
        return yellow_cards;
    }

    public void setYellowCards(int yellow_cards) {
        this.yellow_cards = yellow_cards;
    }

    public int getRedCards() {
        return red_cards;
    }

    public void setRedCards(int red_cards) {
        this.red_cards = red_cards;
    }

    public int getSaves() {
        return saves;
    }

    public void setSaves(int saves) {
        this.saves = saves;
    }

    public int getCleanSheets() {
        return clean_sheets;
    }

    public void setCleanSheets(int clean_sheets) {
        this.clean_sheets = clean_sheets;
    }

    public int getOffsides() {
        return offsides;
    }

    public void setOffsides(int offsides) {
        this.offsides = offsides;
    }

    public int getHeadedGoals() {
        return headed_goals;
    }

    public void setHeadedGoals(int headed_goals) {
        this.headed_goals = headed_goals;
    }

    public int getSuccessfulDribble() {
        return successful_dribble;
    }

    public void setSuccessfulDribble(int successful_dribble) {
        this.successful_dribble = successful_dribble;
    }

    public int getUnsuccessfulDribble() {
        return unsuccessful_dribble;
    }

    public void setUnsuccessfulDribble(int unsuccessful_dribble) {
        this.unsuccessful_dribble = unsuccessful_dribble;
    }

    public int getSavesFromPenalty() {
        return saves_from_penalty;
    }

    public void setSavesFromPenalty(int saves_from_penalty) {
        this.saves_from_penalty = saves_from_penalty;
    }

    public int getGoalsConceded() {
        return goals_conceded;
    }

    public void setGoalsConceded(int goals_conceded) {
        this.goals_conceded = goals_conceded;
    }

    public int getSuccessfulDistribution() {
        return successful_distribution;
    }

    public void setSuccessfulDistribution(int successful_distribution) {
        this.successful_distribution = successful_distribution;
    }

    public int getUnsuccessfulDistribution() {
        return unsuccessful_distribution;
    }

    public void setUnsuccessfulDistribution(int unsuccessful_distribution) {
        this.unsuccessful_distribution = unsuccessful_distribution;
    }

    public int getSavesFromInsideBox() {
        return saves_from_inside_box;
    }

    public void setSavesFromInsideBox(int saves_from_inside_box) {
        this.saves_from_inside_box = saves_from_inside_box;
    }

    public int getSavesFromOutsideBox() {
        return saves_from_outside_box;
    }

    public void setSavesFromOutsideBox(int saves_from_outside_box) {
        this.saves_from_outside_box = saves_from_outside_box;
    }

    public int getCatches() {
        return catches;
    }

    public void setCatches(int catches) {
        this.catches = catches;
    }

    /**
     * Static accessor for the table name, for callers outside this package that cannot reach the
     * package-private TABLENAME.
     */
    public static String getTableName() {
        return TABLENAME;
    }

    /**
     * Copies a DataUpdate's string fields into ContentValues as Integer values, column by column.
     * A key is written only when the map contains it with a non-null value, so absent or null
     * fields leave values untouched, and keys this method does not list, id included, are ignored.
     * For example, a map of goals to "7", assists to "2" and saves to null puts goals 7 and
     * assists 2 and nothing for saves. Anything already in values under a copied key is
     * overwritten.
     */
    public static void fillContentValues(ContentValues values, DataUpdate update) {
        // The map is read once here; if getEntityFields returns null, the first containsKey call
        // throws NullPointerException.
        Map<String, String> fields = update.getEntityFields();

        // containsKey and the null check together skip both a missing key and a key mapped to
        // null. Integer.valueOf parses a decimal string such as "-3" or "+12"; text such as "12.0"
        // or "abc", or a number past 2147483647, throws NumberFormatException, which ends the copy
        // with the earlier keys already put.
        if (fields.containsKey("player_id") && fields.get("player_id") != null) {
            // The three foreign ids use the _id column names that ORMLite derives from the player,
            // season and team fields.
            values.put("player_id", Integer.valueOf(fields.get("player_id")));
        }
        if (fields.containsKey("season_id") && fields.get("season_id") != null) {
            values.put("season_id", Integer.valueOf(fields.get("season_id")));
        }
        if (fields.containsKey("team_id") && fields.get("team_id") != null) {
            values.put("team_id", Integer.valueOf(fields.get("team_id")));
        }
        // From here on each block copies one statistic counter, its key matching the field name of
        // the corresponding int column.
        if (fields.containsKey("appearances") && fields.get("appearances") != null) {
            values.put("appearances", Integer.valueOf(fields.get("appearances")));
        }
        if (fields.containsKey("clearances") && fields.get("clearances") != null) {
            values.put("clearances", Integer.valueOf(fields.get("clearances")));
        }
        if (fields.containsKey("blocked_shots") && fields.get("blocked_shots") != null) {
            values.put("blocked_shots", Integer.valueOf(fields.get("blocked_shots")));
        }

        if (fields.containsKey("interceptions") && fields.get("interceptions") != null) {
            values.put("interceptions", Integer.valueOf(fields.get("interceptions")));
        }
        if (fields.containsKey("tackles") && fields.get("tackles") != null) {
            values.put("tackles", Integer.valueOf(fields.get("tackles")));
        }
        if (fields.containsKey("tackles_won") && fields.get("tackles_won") != null) {
            values.put("tackles_won", Integer.valueOf(fields.get("tackles_won")));
        }
        if (fields.containsKey("passes") && fields.get("passes") != null) {
            values.put("passes", Integer.valueOf(fields.get("passes")));
        }
        if (fields.containsKey("accurate_passes") && fields.get("accurate_passes") != null) {
            values.put("accurate_passes", Integer.valueOf(fields.get("accurate_passes")));
        }
        if (fields.containsKey("assists") && fields.get("assists") != null) {
            values.put("assists", Integer.valueOf(fields.get("assists")));
        }
        if (fields.containsKey("goals") && fields.get("goals") != null) {
            values.put("goals", Integer.valueOf(fields.get("goals")));
        }
        if (fields.containsKey("shots") && fields.get("shots") != null) {
            values.put("shots", Integer.valueOf(fields.get("shots")));
        }
        // Each counter is copied on its own and no block relates one value to another, so the on
        // and off target counts need not add up to shots.
        if (fields.containsKey("shots_on_target") && fields.get("shots_on_target") != null) {
            values.put("shots_on_target", Integer.valueOf(fields.get("shots_on_target")));
        }
        if (fields.containsKey("shots_off_target") && fields.get("shots_off_target") != null) {
            values.put("shots_off_target", Integer.valueOf(fields.get("shots_off_target")));
        }
        if (fields.containsKey("fouls_conceded") && fields.get("fouls_conceded") != null) {
            values.put("fouls_conceded", Integer.valueOf(fields.get("fouls_conceded")));
        }
        if (fields.containsKey("yellow_cards") && fields.get("yellow_cards") != null) {
            values.put("yellow_cards", Integer.valueOf(fields.get("yellow_cards")));
        }
        if (fields.containsKey("red_cards") && fields.get("red_cards") != null) {
            values.put("red_cards", Integer.valueOf(fields.get("red_cards")));
        }
        if (fields.containsKey("saves") && fields.get("saves") != null) {
            values.put("saves", Integer.valueOf(fields.get("saves")));
        }
        if (fields.containsKey("clean_sheets") && fields.get("clean_sheets") != null) {
            values.put("clean_sheets", Integer.valueOf(fields.get("clean_sheets")));
        }
        if (fields.containsKey("offsides") && fields.get("offsides") != null) {
            values.put("offsides", Integer.valueOf(fields.get("offsides")));
        }
        if (fields.containsKey("headed_goals") && fields.get("headed_goals") != null) {
            values.put("headed_goals", Integer.valueOf(fields.get("headed_goals")));
        }
        // The dribble keys keep the singular spelling of their columns, successful_dribble and
        // unsuccessful_dribble; a key spelt in the plural would not match and would be skipped.
        if (fields.containsKey("successful_dribble") && fields.get("successful_dribble") != null) {
            values.put("successful_dribble", Integer.valueOf(fields.get("successful_dribble")));
        }
        if (fields.containsKey("unsuccessful_dribble") && fields.get("unsuccessful_dribble") != null) {
            values.put("unsuccessful_dribble", Integer.valueOf(fields.get("unsuccessful_dribble")));
        }
        if (fields.containsKey("saves_from_penalty") && fields.get("saves_from_penalty") != null) {
            values.put("saves_from_penalty", Integer.valueOf(fields.get("saves_from_penalty")));
        }
        if (fields.containsKey("goals_conceded") && fields.get("goals_conceded") != null) {
            values.put("goals_conceded", Integer.valueOf(fields.get("goals_conceded")));
        }
        if (fields.containsKey("successful_distribution") && fields.get("successful_distribution") != null) {
            values.put("successful_distribution", Integer.valueOf(fields.get("successful_distribution")));
        }
        if (fields.containsKey("unsuccessful_distribution") && fields.get("unsuccessful_distribution") != null) {
            values.put("unsuccessful_distribution", Integer.valueOf(fields.get("unsuccessful_distribution")));
        }
        if (fields.containsKey("saves_from_inside_box") && fields.get("saves_from_inside_box") != null) {
            values.put("saves_from_inside_box", Integer.valueOf(fields.get("saves_from_inside_box")));
        }
        if (fields.containsKey("saves_from_outside_box") && fields.get("saves_from_outside_box") != null) {
            values.put("saves_from_outside_box", Integer.valueOf(fields.get("saves_from_outside_box")));
        }
        // catches is the last recognised key; the method returns nothing and reports neither
        // skipped keys nor how many were copied.
        if (fields.containsKey("catches") && fields.get("catches") != null) {
            values.put("catches", Integer.valueOf(fields.get("catches")));
        }

    }

}
