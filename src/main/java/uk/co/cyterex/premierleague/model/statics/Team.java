/*
 * maps a team row for ORMLite with its naming data, founding year, emblem path, links to a stadium
 * and a manager, and lazy collections of the rows that point back at it. The stadium and manager
 * getters take a Context to reach the app's data model, and they refresh a linked object through
 * its DAO when its hasFullData shows that only its id was loaded. fillContentValues converts the
 * string fields of a data update into typed column values and writes the links as stadium_id and
 * manager_id.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

/**
 * the model class for a competing team
 */
@DatabaseTable(tableName = Team.TABLENAME)
public class Team implements Serializable {

    /**
     * a static serial version UID
     */
    private static final long serialVersionUID = -6322069569770041423L;

    /**
     * the key under which a team id is passed around
     */
    public static final String TEAM_ID = Team.class.getCanonicalName() + ".TEAM_ID";

    /**
     * the table name to be used for DB access
     */
    static final String TABLENAME = "teams";

    /**
     * the id is the primary key and is not generated, so it must come from the source data; the
     * team column of stadiums refers to it.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * the full team name
     */
    @DatabaseField(canBeNull = false)
    private String name;

    /**
     * the short team name
     */
    @DatabaseField(canBeNull = true)
    private String short_name;

    /**
     * the team abbreviation
     */
    @DatabaseField(canBeNull = true)
    private String abbreviation;

    /**
     * the team nickname
     */
    @DatabaseField(canBeNull = true)
    private String nickname;

    /**
     * the team twitter name
     */
    @DatabaseField(canBeNull = true)
    private String twitter_name;

    /**
     * the foundation year of the team
     */
    @DatabaseField(canBeNull = true)
    private Integer est_year;

    /**
     * the path to the team emblem
     */
    @DatabaseField
    private String emblem_url;

    /**
     * the team stadium
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Stadium stadium;

    /**
     * the team manager
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private Manager manager;

    /**
     * the team contracts
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Contract> contracts;

    /**
     * the teams' statistics for seasons
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<SeasonTeamStatistic> teamStatistics;

    /**
     * the team statistics for player
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<SeasonPlayerStatistic> playerStatistics;

    /**
     * the coverage data for the team in matches
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<MatchPlayer> matchPlayers;

    /**
     * the team hashtags
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Hashtag> hashtags;

    /**
     * to be used by ORM lite to access the database
     */
    @SuppressWarnings("unused")
    public Team() {
        // necessary for OrmLite
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return short_name;
    }

    public void setShortName(String short_name) {
        this.short_name = short_name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTwitterName() {
        return twitter_name;
    }

    public void setTwitterName(String twitter_name) {
        this.twitter_name = twitter_name;
    }

    public Integer getEstYear() {
        return est_year;
    }

    public void setEstYear(Integer est_year) {
        this.est_year = est_year;
    }

    /**
     * with foreignAutoRefresh the stadium is normally loaded along with the team, so this refresh
     * runs only when the stadium still lacks a name, for instance when auto refresh did not run;
     * without a Context no query is made and the object comes back as stored, possibly holding
     * only its id.
     */
    public Stadium getStadium(Context callingContext) {
        if (callingContext != null && stadium != null && !stadium.hasFullData()) {
            ((App) callingContext.getApplicationContext()).getDataModel().getRuntimeExceptionDao(Stadium.class).refresh(stadium);
        }
        return stadium;
    }

    public void setStadium(Stadium stadium) {
        this.stadium = stadium;
    }

    /**
     * the manager column has no auto refresh, so a team read from the database holds a Manager
     * with only its id set; the first call with a Context reloads the whole row, and later calls
     * skip the query once the manager's hasFullData returns true, while a null Context returns the
     * partial object.
     */
    public Manager getManager(Context callingContext) {
        if (callingContext != null && manager != null && !manager.hasFullData()) {
            ((App) callingContext.getApplicationContext()).getDataModel().getRuntimeExceptionDao(Manager.class).refresh(manager);
        }
        return manager;
    }

    public void setManager(Manager manager) {
        this.manager = manager;
    }

    /**
     * the collection is lazy, so each iteration queries the rows that point at this team; ORMLite
     * fills it only for teams loaded through a DAO, so it is null on a team made with the
     * constructor.
     */
    public ForeignCollection<Contract> getContracts() {
        return contracts;
    }

    public void setContracts(ForeignCollection<Contract> contracts) {
        this.contracts = contracts;
    }

    public ForeignCollection<SeasonTeamStatistic> getTeamStatistics() {
        return teamStatistics;
    }

    public void setTeamStatistics(ForeignCollection<SeasonTeamStatistic> teamStatistics) {
        this.teamStatistics = teamStatistics;
    }

    public ForeignCollection<SeasonPlayerStatistic> getPlayerStatistics() {
        return playerStatistics;
    }

    public void setPlayerStatistics(ForeignCollection<SeasonPlayerStatistic> playerStatistics) {
        this.playerStatistics = playerStatistics;
    }

    public ForeignCollection<MatchPlayer> getMatchPlayers() {
        return matchPlayers;
    }

    public void setMatchPlayers(ForeignCollection<MatchPlayer> matchPlayers) {
        this.matchPlayers = matchPlayers;
    }

    public ForeignCollection<Hashtag> getHashtags() {
        return hashtags;
    }

    public void setHashtags(ForeignCollection<Hashtag> hashtags) {
        this.hashtags = hashtags;
    }

    /**
     * the emblem path is stored in the emblem_url column, which is the key fillContentValues reads
     * for it.
     */
    public String getTeamLogoUrl() {
        return emblem_url;
    }

    public void setTeamLogoUrl(String emblem_url) {
        this.emblem_url = emblem_url;
    }

    @Override
    public String toString() {
        // puts the id in brackets before the name, for example id 5 and name Rovers give "[5]
        // Rovers"; a missing name prints as null.
        return "[" + id + "] " + name;
    }

    public static String getTableName() {
        return TABLENAME;
    }

    @SuppressWarnings("unused")
    public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
        // only the listed keys are read and other entries in the update are ignored; a key is
        // written only when its value is non-null, so fields the update omits are left out of
        // values rather than set to null.
        Map<String, String> fields = dataUpdate.getEntityFields();

        if (fields.containsKey("name") && fields.get("name") != null) {
            values.put("name", fields.get("name"));
        }
        if (fields.containsKey("short_name") && fields.get("short_name") != null) {
            values.put("short_name", fields.get("short_name"));
        }
        if (fields.containsKey("abbreviation") && fields.get("abbreviation") != null) {
            values.put("abbreviation", fields.get("abbreviation"));
        }
        if (fields.containsKey("nickname") && fields.get("nickname") != null) {
            values.put("nickname", fields.get("nickname"));
        }
        if (fields.containsKey("twitter_name") && fields.get("twitter_name") != null) {
            values.put("twitter_name", fields.get("twitter_name"));
        }
        // est_year, stadium_id and manager_id are parsed into integers, so "1878" is stored as
        // 1878; a value that is not a whole number throws NumberFormatException and stops the fill
        // partway, leaving the earlier keys in values.
        if (fields.containsKey("est_year") && fields.get("est_year") != null) {
            values.put("est_year", Integer.valueOf(fields.get("est_year")));
        }
        if (fields.containsKey("emblem_url") && fields.get("emblem_url") != null) {
            values.put("emblem_url", fields.get("emblem_url"));
        }
        // links are written as raw ids in the columns ORMLite names after the foreign fields, and
        // nothing here checks that the stadium or manager row exists.
        if (fields.containsKey("stadium_id") && fields.get("stadium_id") != null) {
            values.put("stadium_id", Integer.valueOf(fields.get("stadium_id")));
        }
        if (fields.containsKey("manager_id") && fields.get("manager_id") != null) {
            values.put("manager_id", Integer.valueOf(fields.get("manager_id")));
        }
    }

    /**
     * a team counts as fully loaded once its name is set, the name being its
     * required plain data field
     */
    public boolean hasFullData() {
        return name != null;
    }

}
