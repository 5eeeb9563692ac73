/*
 * Maps one row of the contracts table through ORMLite, linking a team to a player with a shirt
 * number, a start value, an optional end value and a position. Team and player are foreign fields,
 * so a loaded contract may hold them with only their ids set. The Context-taking getters reload
 * them through the App's data model when hasFullData reports false. fillContentValues is the
 * separate path for incoming updates: it turns the string map of a DataUpdate into typed
 * ContentValues keyed by column name.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Contract.TABLENAME)
public class Contract implements Serializable {

    /**
     * Fixed so that a serialized contract still deserializes after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 4492356227753455945L;

    static final String TABLENAME = "contracts";

    @DatabaseField(id = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int number;

    @DatabaseField(canBeNull = false, foreign = true)
    private Team team;

    @DatabaseField(canBeNull = false, foreign = true)
    private Player player;

    @DatabaseField(canBeNull = false)
    private int start_at;

    /**
     * Integer rather than int so the nullable column can hold null, whereas start_at, a primitive,
     * reads 0 when unset.
     */
    @DatabaseField(canBeNull = true)
    private Integer end_at;

    @DatabaseField(canBeNull = false)
    private String position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Expects team to be set, which the non-null column ensures for loaded rows. With a context,
     * an id-only team is refreshed in place by ORMLite's refresh, so later calls skip the
     * database. With a null context the team is returned as held. The cast needs the application
     * object to be an App.
     */
    public Team getTeam(Context ctx) {
        if(ctx != null && !team.hasFullData()) {
            App app = (App) ctx.getApplicationContext();
            RuntimeExceptionDao<Team, Integer> dao = app.getDataModel().getRuntimeExceptionDao(Team.class);
            dao.refresh(this.team);
        }
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public Player getPlayer(Context ctx) {
        if(ctx != null && !player.hasFullData()) {
            App app = (App) ctx.getApplicationContext();
            RuntimeExceptionDao<Player, Integer> dao = app.getDataModel().getRuntimeExceptionDao(Player.class);
            dao.refresh(this.player);
        }
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getStartAt() {
        return start_at;
    }

    public void setStartAt(int startAt) {
        this.start_at = startAt;
    }

    public Integer getEndAt() {
        return end_at;
    }

    public void setEndAt(Integer endAt) {
        this.end_at = endAt;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Uses the held team and player without refreshing, since no Context is available here.
     */
    @Override
    public String toString() {
        return this.id + " " + this.team.getName() + " with " + this.player.getFirstName() + " " + this.player.getLastName();
    }

    public static String getTableName() {
        return TABLENAME;
    }

    /**
     * Copies only keys that are present with a non-null value, and numeric strings go through
     * Integer.valueOf, which throws NumberFormatException on text such as "abc". For example
     * {"team_id":"7","end_at":null} puts team_id=7 only, so this method never writes a null
     * end_at. The keys match ORMLite's default foreign column names, which are the field name plus
     * "_id".
     */
    public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
        Map<String,String> e = dataUpdate.getEntityFields();

        if(e.containsKey("team_id")  && e.get("team_id") != null)
            values.put("team_id", Integer.valueOf(e.get("team_id")));
        if(e.containsKey("player_id") && e.get("player_id") != null)
            values.put("player_id", Integer.valueOf(e.get("player_id")));
        if(e.containsKey("start_at") && e.get("start_at") != null)
            values.put("start_at", Integer.valueOf(e.get("start_at")));
        if(e.containsKey("end_at") && e.get("end_at") != null)
            values.put("end_at", Integer.valueOf(e.get("end_at")));
        if(e.containsKey("position") && e.get("position") != null)
            values.put("position", e.get("position"));
        if(e.containsKey("number") && e.get("number") != null)
            values.put("number", Integer.valueOf(e.get("number")));

    }
}
