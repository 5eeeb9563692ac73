/*
 * Maps one row of current_form_matches: a reference to a match, its home and away teams, both
 * scores and an int date. The three foreign fields may be loaded with only their ids. Each
 * Context-taking getter refreshes its object through the App's data model when hasFullData reports
 * false, and returns the same instance afterwards. fillContentValues converts the string fields of
 * a DataUpdate into typed ContentValues for the same columns.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = CurrentFormMatch.TABLENAME )
public class CurrentFormMatch {

    final static String TABLENAME = "current_form_matches";

    @DatabaseField(id = true)
    private int id;

    /**
     * Stored in the match_id column under ORMLite's default naming for foreign fields, which is
     * the key fillContentValues reads.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Match match;

    @DatabaseField(canBeNull = false, foreign = true)
    private Team home_team;

    @DatabaseField(canBeNull = false, foreign = true)
    private Team away_team;

    @DatabaseField(canBeNull = false)
    private int home_team_score;

    @DatabaseField(canBeNull = false)
    private int away_team_score;

    /**
     * Primitive int, so an unset date reads 0.
     */
    @DatabaseField(canBeNull = false)
    private int date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * There is no null check on match, so a match must be set before a non-null context is passed,
     * and the non-null column ensures this for loaded rows. With a null context the match is
     * returned as held, possibly with only its id. The cast requires the application object to be
     * an App.
     */
    public Match getMatch(Context ctx) {
        if(ctx != null && !match.hasFullData()) {
            App app = (App)  ctx.getApplicationContext();
            RuntimeExceptionDao<Match, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Match.class);
            dao.refresh(this.match);
        }
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public Team getHomeTeam(Context ctx) {
        if(ctx != null && !home_team.hasFullData()) {
            App app = (App)  ctx.getApplicationContext();
            RuntimeExceptionDao<Team, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Team.class);
            dao.refresh(this.home_team);
        }
        return home_team;
    }

    public void setHomeTeam(Team home_team) {
        this.home_team = home_team;
    }

    /**
     * Follows the same pattern as getHomeTeam, but the two teams are refreshed independently, so
     * calling one leaves the other id-only.
     */
    public Team getAwayTeam(Context ctx) {
        if(ctx != null && !away_team.hasFullData()) {
            App app = (App)  ctx.getApplicationContext();
            RuntimeExceptionDao<Team, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Team.class);
            dao.refresh(this.away_team);
        }
        return away_team;
    }

    public void setAwayTeam(Team away_team) {
        this.away_team = away_team;
    }

    public int getHomeTeamScore() {
        return home_team_score;
    }

    public void setHomeTeamScore(int home_team_score) {
        this.home_team_score = home_team_score;
    }

    public int getAwayTeamScore() {
        return away_team_score;
    }

    public void setAwayTeamScore(int away_team_score) {
        this.away_team_score = away_team_score;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public static final String getTableName() {
        return TABLENAME;
    }

    /**
     * Each column is copied only when its key is present and its value is non-null. All six are
     * parsed with Integer.valueOf, which throws NumberFormatException on non-numeric text such as
     * "x". For example {"home_team_score":"2"} puts only home_team_score=2 and leaves the other
     * five columns out of values. The id keys follow ORMLite's foreign column naming, e.g.
     * away_team_id for away_team.
     */
    public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
        Map<String,String> e = dataUpdate.getEntityFields();

        if(e.containsKey("match_id") && e.get("match_id") != null)
            values.put("match_id", Integer.valueOf(e.get("match_id")));
        if(e.containsKey("home_team_id") && e.get("home_team_id") != null)
            values.put("home_team_id", Integer.valueOf(e.get("home_team_id")));
        if(e.containsKey("away_team_id") && e.get("away_team_id") != null)
            values.put("away_team_id", Integer.valueOf(e.get("away_team_id")));
        if(e.containsKey("home_team_score") && e.get("home_team_score") != null)
            values.put("home_team_score", Integer.valueOf(e.get("home_team_score")));
        if(e.containsKey("away_team_score") && e.get("away_team_score") != null)
            values.put("away_team_score", Integer.valueOf(e.get("away_team_score")));
        if(e.containsKey("date") && e.get("date") != null)
            values.put("date", Integer.valueOf(e.get("date")));

    }
}
