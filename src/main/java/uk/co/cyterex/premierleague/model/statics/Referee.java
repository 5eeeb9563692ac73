/*
 * OrmLite mapping of the "referees" table, holding first and last name. A static helper copies the
 * names from a server DataUpdate into ContentValues. hasFullData tells a fully loaded row from a
 * foreign-reference object that only has its id set.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.model.DataUpdate;

/**
 * The referee of a match.
 */
@DatabaseTable(tableName = Referee.TABLENAME)
public class Referee {

	static final String TABLENAME = "referees";

	/**
	 * The server's id is the key here, not a locally generated one.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = false)
	private String first_name;

	@DatabaseField(canBeNull = false)
	private String last_name;

	public Referee() {
		// necessary for OrmLite
	}

	/**
	 * last_name is non-null in every stored row, so null here marks an id-only foreign reference.
	 */
	public boolean hasFullData() {
		return last_name != null;
	}

	public static String getTableName() {
		return TABLENAME;
	}

	/**
	 * Only present, non-null fields are copied.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> fields = update.getEntityFields();
		// A field missing from the update leaves its key out of values, so an update built from
		// them leaves that column as it was.
		if (fields.containsKey("first_name") && fields.get("first_name") != null) {
			values.put("first_name", fields.get("first_name"));
		}
		if (fields.containsKey("last_name") && fields.get("last_name") != null) {
			values.put("last_name", fields.get("last_name"));
		}
	}
}
