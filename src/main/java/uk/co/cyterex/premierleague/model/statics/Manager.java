package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Manager.TABLENAME)
public class Manager implements Serializable {

	static final String TABLENAME = "managers";

	public Manager() {
	}

	/**
	 * Keep this fixed so managers serialized earlier still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 2297600766463425411L;

	@DatabaseField(id = true)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@DatabaseField(canBeNull = false)
	private String first_name;

	public String getFirstName() {
		return this.first_name;
	}

	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}

	@DatabaseField(canBeNull = false)
	private String last_name;

	public String getLastName() {
		return this.last_name;
	}

	public void setLastName(String last_name) {
		this.last_name = last_name;
	}

	@DatabaseField(foreign = true, canBeNull = true)
	private Team team;

	/**
	 * Team is nullable, so a null team is returned without a refresh. A null context also skips
	 * the refresh.
	 */
	public Team getTeam(final Context context) {
		if (context != null && team != null && !team.hasFullData()) {
			((App) context.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Team.class).refresh(team);
		}
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}
	
	/**
	 * Only present, non-null fields are copied. team_id must parse as an integer or
	 * NumberFormatException is thrown.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> fields = update.getEntityFields();
		if (fields.containsKey("first_name") && fields.get("first_name") != null) {
			values.put("first_name", fields.get("first_name"));
		}
		if (fields.containsKey("last_name") && fields.get("last_name") != null) {
			values.put("last_name", fields.get("last_name"));
		}
		if (fields.containsKey("team_id") && fields.get("team_id") != null) {
			values.put("team_id", Integer.valueOf(fields.get("team_id")));
		}
	}

	/**
	 * Checks whether this manager has full data.
	 * <p/>
	 * <strong>Use this method before refreshing the fields of a manager. If it
	 * returns false, refresh it. If it returns true, then the manager is
	 * already refreshed.</strong>
	 * 
	 * @return Whether the manager has full data.
	 */
	public boolean hasFullData() {
		// last_name is non-null in every stored row, so null here marks an id-only foreign
		// reference that has not been refreshed yet.
		return last_name != null;
	}

	/**
	 * Returns this entity's table name.
	 * 
	 * @return The table name corresponding to this entity.
	 */
	public static String getTableName() {
		return TABLENAME;
	}
}
