/*
 * maps a stadium row for ORMLite, holding its name, optional city and capacity, and optional links
 * to a season and a team that are stored as foreign id columns. Team reloads a stadium through its
 * DAO while hasFullData reports a missing name, and fillContentValues turns the string fields of a
 * data update into typed column values for a write.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Stadium.TABLENAME)
public class Stadium implements Serializable {

    /**
     * the table name to be used for DB access
     */
    static final String TABLENAME = "stadiums";

    /**
     * the primary key is not generated (id = true without generatedId), so its value must come
     * from the caller or the source data.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(canBeNull = true)
    private String city;

    @DatabaseField(canBeNull = true)
    private Integer capacity;

    /**
     * with foreign = true only the season's id is stored, in the season_id column that
     * fillContentValues writes, so a loaded stadium holds a season with just its id set until that
     * season is refreshed.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private Season season;

    @DatabaseField(canBeNull = true, foreign = true)
    private Team team;

    @SuppressWarnings("unused")
    public Stadium() {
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public static String getTableName() {
        return TABLENAME;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @SuppressWarnings("unused")
    public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
        // a column is copied only when its key maps to a non-null value, so missing fields add
        // nothing to values; numbers are parsed with Integer.valueOf, so "60000" becomes the
        // integer 60000 under capacity, and a non-numeric string throws NumberFormatException.
        Map<String, String> fields = dataUpdate.getEntityFields();

        if (fields.containsKey("name") && fields.get("name") != null) {
            values.put("name", fields.get("name"));
        }
        if (fields.containsKey("city") && fields.get("city") != null) {
            values.put("city", fields.get("city"));
        }
        if (fields.containsKey("capacity") && fields.get("capacity") != null) {
            values.put("capacity", Integer.valueOf(fields.get("capacity")));
        }
        if (fields.containsKey("season_id") && fields.get("season_id") != null) {
            values.put("season_id", Integer.valueOf(fields.get("season_id")));
        }
        if (fields.containsKey("team_id") && fields.get("team_id") != null) {
            values.put("team_id", Integer.valueOf(fields.get("team_id")));
        }
    }

    /**
     * a stadium counts as fully loaded once its name is set
     */
    public boolean hasFullData() {
        return name != null;
    }
}
