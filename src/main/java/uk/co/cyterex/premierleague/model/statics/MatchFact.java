/*
 * Maps one numbered line of text about a match to the "match_facts" table. Its required foreign
 * Match column is what lets Match expose these rows as its lazy match_facts collection. getMatch
 * refreshes the referenced Match through the App's DAO when that Match holds only its id.
 * fillContentValues copies the three columns from an update's string map.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = MatchFact.TABLENAME)
public class MatchFact implements Serializable {
	private static final long serialVersionUID = 8773242357214504635L;
	@DatabaseField(id = true)
	private int id;

	/**
	 * Stored as the match_id column and loaded with only its id set until getMatch refreshes it.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Match match;

	@DatabaseField(canBeNull = false)
	private int ordinal_number;

	@DatabaseField(canBeNull = false)
	private String text;
	
	static final String TABLENAME = "match_facts";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Match getMatch(Context ctx) {
		// Match.hasFullData is false while the referenced Match lacks its round, which is the sign
		// that it was loaded as a bare id.
		if (ctx != null && !match.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Match.class).refresh(match);
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	public int getOrdinalNumber() {
		return ordinal_number;
	}

	public void setOrdinalNumber(int ordinal_number) {
		this.ordinal_number = ordinal_number;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static final String getTableName() {
		return TABLENAME;
	}

	/**
	 * Adds only keys that are present and non-null. match_id and ordinal_number are parsed with
	 * Integer.valueOf, and text is copied as it is.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> map = update.getEntityFields();
		if (map.containsKey("match_id") && map.get("match_id") != null)
			values.put("match_id", Integer.valueOf(map.get("match_id")));
		if (map.containsKey("ordinal_number")
				&& map.get("ordinal_number") != null)
			values.put("ordinal_number",
					Integer.valueOf(map.get("ordinal_number")));
		if (map.containsKey("text") && map.get("text") != null)
			values.put("text", map.get("text"));
	}

}
