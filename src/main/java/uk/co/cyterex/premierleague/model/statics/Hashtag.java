/*
 * OrmLite mapping of the "hashtags" table, each row optionally linked to a Team. The static helper
 * turns a server DataUpdate's string fields into ContentValues keyed by column name, converting
 * the team id to an integer on the way.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.model.DataUpdate;

/**
 * A Twitter hashtag of a team.
 */
@DatabaseTable(tableName = Hashtag.TABLENAME)
public class Hashtag {

	static final String TABLENAME = "hashtags";

	/**
	 * The id comes from the server rather than being generated locally, so updates can target the
	 * same row.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = false)
	private String name;

	/**
	 * A foreign field stores only the team's id, in a column OrmLite names team_id by default,
	 * which is the key fillContentValues writes.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private Team team;

	public Hashtag() {
		// necessary for OrmLite
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static String getTableName() {
		return TABLENAME;
	}

	/**
	 * Only present, non-null fields are copied. team_id must parse as an integer.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> fields = update.getEntityFields();
		if (fields.containsKey("name") && fields.get("name") != null) {
			values.put("name", fields.get("name"));
		}
		if (fields.containsKey("team_id") && fields.get("team_id") != null) {
			// Integer.valueOf throws NumberFormatException on a value such as "12a", and nothing
			// here catches it.
			values.put("team_id", Integer.valueOf(fields.get("team_id")));
		}
	}
}
