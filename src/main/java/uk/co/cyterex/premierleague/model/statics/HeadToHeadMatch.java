/*
 * Maps one row of the head_to_head_matches table to an ORMLite entity that links a Match, an
 * optional Stadium, and home and away Teams, and holds both scores and an integer date. Each
 * foreign getter loads its referenced object through the App's data model DAO, but only when a
 * context is passed and that object reports it lacks full data. fillContentValues turns a
 * DataUpdate's string fields into integer ContentValues keyed by column name.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = HeadToHeadMatch.TABLENAME)
public class HeadToHeadMatch {

	static final String TABLENAME = "head_to_head_matches";

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public HeadToHeadMatch() {
	}

	@DatabaseField(id = true)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@DatabaseField(canBeNull = false, foreign = true)
	private Match match;

	/**
	 * A foreign field may hold only its id until refreshed. With a null ctx the Match is returned
	 * as is, possibly id-only. The column is non-null, so the match is assumed to be set.
	 */
	public Match getMatch(final Context ctx) {
		if (ctx != null && !match.hasFullData()) {
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Match.class).refresh(match);
		}
		return this.match;
	}

	public void setMatch(final Match match) {
		this.match = match;
	}

	@DatabaseField(foreign = true)
	private Stadium stadium;

	public Stadium getStadium(final Context ctx) {
		// Unlike the other foreign fields, stadium may be null, so it is checked for null before
		// any refresh.
		if (ctx != null && stadium != null && !stadium.hasFullData()) {
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Stadium.class).refresh(stadium);
		}
		return this.stadium;
	}

	public void setStadium(final Stadium stadium) {
		this.stadium = stadium;
	}

	@DatabaseField(canBeNull = false, foreign = true)
	private Team home_team;

	public Team getHomeTeam(final Context ctx) {
		if (ctx != null && !home_team.hasFullData()) {
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Team.class).refresh(home_team);
		}
		return this.home_team;
	}

	public void setHomeTeam(final Team home_team) {
		this.home_team = home_team;
	}

	@DatabaseField(canBeNull = false, foreign = true)
	private Team away_team;

	public Team getAwayTeam(final Context ctx) {
		if (ctx != null && !away_team.hasFullData()) {
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Team.class).refresh(away_team);
		}
		return this.away_team;
	}

	public void setAwayTeam(final Team away_team) {
		this.away_team = away_team;
	}

	@DatabaseField(canBeNull = false)
	private int home_team_score;

	public int getHomeTeamScore() {
		return this.home_team_score;
	}

	public void setHomeTeamScore(final int home_team_score) {
		this.home_team_score = home_team_score;
	}

	@DatabaseField(canBeNull = false)
	private int away_team_score;

	public int getAwayTeamScore() {
		return this.away_team_score;
	}

	public void setAwayTeamScore(final int away_team_score) {
		this.away_team_score = away_team_score;
	}

	@DatabaseField(canBeNull = false)
	private int date;

	public int getDate() {
		return this.date;
	}

	public void setDate(final int date) {
		this.date = date;
	}

	public static final String getTableName() {
		return TABLENAME;
	}

	/**
	 * A key is copied only when it is present with a non-null value, so missing fields leave
	 * values untouched and a partial update writes only what it carries. For example,
	 * {"home_team_score":"2","date":null} puts home_team_score=2 and nothing else. Integer.valueOf
	 * throws NumberFormatException on a non-numeric string.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> fields = update.getEntityFields();
		if (fields.containsKey("match_id") && fields.get("match_id") != null) {
			// The _id column names match ORMLite's default naming for foreign fields, which is the
			// field name plus "_id".
			values.put("match_id", Integer.valueOf(fields.get("match_id")));
		}
		if (fields.containsKey("stadium_id") && fields.get("stadium_id") != null) {
			values.put("stadium_id", Integer.valueOf(fields.get("stadium_id")));
		}
		if (fields.containsKey("home_team_id") && fields.get("home_team_id") != null) {
			values.put("home_team_id", Integer.valueOf(fields.get("home_team_id")));
		}
		if (fields.containsKey("away_team_id") && fields.get("away_team_id") != null) {
			values.put("away_team_id", Integer.valueOf(fields.get("away_team_id")));
		}
		if (fields.containsKey("home_team_score") && fields.get("home_team_score") != null) {
			values.put("home_team_score", Integer.valueOf(fields.get("home_team_score")));
		}
		if (fields.containsKey("away_team_score") && fields.get("away_team_score") != null) {
			values.put("away_team_score", Integer.valueOf(fields.get("away_team_score")));
		}
		if (fields.containsKey("date") && fields.get("date") != null) {
			values.put("date", Integer.valueOf(fields.get("date")));
		}
	}

}
