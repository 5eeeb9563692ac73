/*
 * Maps one row of the goals table: a match time, a type string and a 0/1 deleted flag, with
 * nullable links to a match, a player and a team. The Context-taking getters refresh an id-only
 * linked object through the App's data model when hasFullData reports false, and they skip that
 * step when the link is null. fillContentValues converts the string fields of a DataUpdate into
 * typed ContentValues for the same columns.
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

@DatabaseTable(tableName = Goal.TABLENAME)
public class Goal  implements Serializable {

	private static final long serialVersionUID = -5271139331795355151L;

	public static final String TABLENAME = "goals";
	
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = false)
	private String match_time;

	@DatabaseField(canBeNull = true, foreign = true)
	private Match match;

	@DatabaseField(canBeNull = true, foreign = true)
	private Player player;

	@DatabaseField(canBeNull = true, foreign = true)
	private Team team;

	/**
	 * setDeleted stores 0 or 1, and isDeleted reads true only for exactly 1, so other integers
	 * written through fillContentValues read as not deleted.
	 */
	@DatabaseField(canBeNull = false)
	private int deleted;

	@DatabaseField(canBeNull = false)
	private String type;

	/** @return Goal ID */
	public int getId() {
		return id;
	}
	
	/** @param id Goal ID */
	public void setId(int id) {
		this.id = id;
	}
	
	public String getMatchTime() {
		return match_time;
	}
	
	public void setMatchTime(String match_time) {
		this.match_time = match_time;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isDeleted() {
		return deleted == 1;
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted ? 1 : 0;
	}
	
	/**
	 * With a context, refreshes the match when it lacks full data. With a null context, returns
	 * the match as held. A null match, which the column allows, is returned as null.
	 */
	public Match getMatch(Context ctx) {
		if(ctx != null && match != null && !match.hasFullData()) {
			App app = (App)  ctx.getApplicationContext();
			RuntimeExceptionDao<Match, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Match.class);
			dao.refresh(this.match);
		}
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	/**
	 * Like the match and team getters, this one checks for a null player, since that column can
	 * be null. A null player is returned as null.
	 */
	public Player getPlayer(Context ctx) {
		if(ctx != null && player != null && !player.hasFullData()) {
			App app = (App)  ctx.getApplicationContext();
			RuntimeExceptionDao<Player, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Player.class);
			dao.refresh(this.player);
		}
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	/**
	 * Uses the same null-safe refresh as getMatch, and with a null context an id-only team comes
	 * back unrefreshed. The cast requires the application object to be an App.
	 */
	public Team getTeam(Context ctx) {
		if(ctx != null && team != null && !team.hasFullData()) {
			App app = (App)  ctx.getApplicationContext();
			RuntimeExceptionDao<Team, Integer> dao =  app.getDataModel().getRuntimeExceptionDao(Team.class);
			dao.refresh(this.team);
		}
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public static final String getTableName() {
		return TABLENAME;
	}
	
	/**
	 * Copies only keys present with a non-null value, and deleted and the three id columns use
	 * Integer.valueOf, which throws NumberFormatException on non-numeric text. For example
	 * {"player_id":"9","team_id":null} puts player_id=9 only, so this method never writes a null
	 * team_id. The keys match ORMLite's default foreign column names, e.g. team_id for team.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
		Map<String,String> e = dataUpdate.getEntityFields();
		
		if(e.containsKey("match_time") && e.get("match_time") != null)
			values.put("match_time", e.get("match_time"));
		
		if(e.containsKey("type") && e.get("type") != null)
			values.put("type", e.get("type"));
		
		if(e.containsKey("deleted") && e.get("deleted") != null)
			values.put("deleted", Integer.valueOf(e.get("deleted")));
		
		if(e.containsKey("match_id") && e.get("match_id") != null)
			values.put("match_id", Integer.valueOf(e.get("match_id")));
		
		if(e.containsKey("player_id") && e.get("player_id") != null)
			values.put("player_id", Integer.valueOf(e.get("player_id")));
		
		if(e.containsKey("team_id") && e.get("team_id") != null)
			values.put("team_id", Integer.valueOf(e.get("team_id")));
	}

}
