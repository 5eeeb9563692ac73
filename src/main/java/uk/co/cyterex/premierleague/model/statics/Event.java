/*
 * Maps one row of the events table: a typed, timed comment within a match period, with optional
 * links to a match, a team and two players, plus a deleted flag held as 0 or 1. An Event can also
 * be built from an API BanterItem, which copies only the text and time fields. The type string
 * selects a drawable from one of two static maps: a selector variant for clickable views and a
 * plain variant for non-clickable ones. fillContentValues turns the string fields of a DataUpdate
 * into typed ContentValues, and equality and hashing both rest on the id alone.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.DataUpdate;
import uk.co.cyterex.premierleague.model.api.BanterItem;

@DatabaseTable(tableName=Event.TABLENAME)

public class Event implements Serializable {

	/**
	 * ORMLite needs a no-argument constructor to create instances when reading rows.
	 */
	public Event() {}

	/**
	 * Copies type, period, match time, comment and both timestamps. The id stays 0, deleted stays
	 * 0 (not deleted), and the match, team and player links stay null until set.
	 */
	public Event(BanterItem banterItem) {
		type = banterItem.getType();
		period = banterItem.getPeriod();
		match_time = banterItem.getMatchTime();
		comment = banterItem.getComment();
		created_at = banterItem.getCreatedAt();
		last_modified = banterItem.getLastModified();
	}

	private static final long serialVersionUID = -3864099044407929189L;

	public static final String TABLENAME = "events";

	@DatabaseField(id = true)
	private int id;

	@DatabaseField(canBeNull = false)
	private String type;

	@DatabaseField(canBeNull = false)
	private String period;

	@DatabaseField(canBeNull = false)
	private String match_time;

	@DatabaseField(canBeNull = false)
	private String comment;

	/**
	 * Long objects, parsed with Long.valueOf in fillContentValues, unlike the int-valued columns
	 * elsewhere.
	 */
	@DatabaseField(canBeNull = false)
	private Long created_at;

	@DatabaseField(canBeNull = false)
	private Long last_modified;

	/**
	 * Nullable and never refreshed here, so getMatch, like the team and player getters, returns
	 * the object as loaded, which may carry only its id.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private Match match;

	@DatabaseField(canBeNull = true, foreign = true)
	private Team team;

	/**
	 * Held as an int so the column stores 0 or 1. setDeleted writes only those two values, while
	 * isDeleted treats anything other than 1 as not deleted, e.g. a 2 arriving through
	 * fillContentValues.
	 */
	@DatabaseField(canBeNull = false)
	private int deleted;

	@DatabaseField(canBeNull = true, foreign = true)
	private Player primary_player;

	@DatabaseField(canBeNull = true, foreign = true)
	private Player secondary_player;

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getPeriod() {
		return period;
	}
	
	public void setPeriod(String period) {
		this.period = period;
	}

	public String getMatchTime() {
		return match_time;
	}
	
	public void setMatchTime(String match_time) {
		this.match_time = match_time;
	}

	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getCreatedAt() {
		return created_at;
	}

	public void setCreatedAt(Long created_at) {
		this.created_at = created_at;
	}

	public Long getLastModified() {
		return last_modified;
	}

	public void setLastModified(Long last_modified) {
		this.last_modified = last_modified;
	}

	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public boolean isDeleted() {
		return deleted == 1;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted ? 1 : 0;
	}

	public Player getPrimaryPlayer() {
		return primary_player;
	}

	public void setPrimaryPlayer(Player primary_player) {
		this.primary_player = primary_player;
	}

	public Player getSecondaryPlayer() {
		return secondary_player;
	}

	public void setSecondaryPlayer(Player secondary_player) {
		this.secondary_player = secondary_player;
	}
	
	/**
	 * Looks up the clickable selector drawable for the type. A null type or a type missing from
	 * the map gives null from get, and unboxing that to int throws NullPointerException.
	 */
	public int getIconResource() {
		return EVENT_ICON_RESOURCES.get(getType());
	}
	
	/**
	 * Same lookup against the plain drawables, with the same NullPointerException on an unknown
	 * type.
	 */
	public int getIconNonClickableResource() {
		return EVENT_ICON_NON_CLICKABLE_RESOURCES.get(getType());
	}
	
	/**
	 * Both maps are filled once in the static initialisers below and hold the same 26 type keys,
	 * so a type found in one is found in the other.
	 */
	private static final Map<String, Integer> EVENT_ICON_RESOURCES;

	private static final Map<String, Integer> EVENT_ICON_NON_CLICKABLE_RESOURCES;

	static {
		EVENT_ICON_RESOURCES = new HashMap<String, Integer>();
		EVENT_ICON_RESOURCES.put("attemptblocked", R.drawable.selector_event_icon_attemptblocked);
		EVENT_ICON_RESOURCES.put("attemptsaved", R.drawable.selector_event_icon_attemptsaved);
		EVENT_ICON_RESOURCES.put("corner", R.drawable.selector_event_icon_corner);
		EVENT_ICON_RESOURCES.put("end", R.drawable.selector_event_icon_end);
		EVENT_ICON_RESOURCES.put("enddelay", R.drawable.selector_event_icon_enddelay);
		EVENT_ICON_RESOURCES.put("endsubstitution", R.drawable.selector_event_icon_endsubstitution);
		EVENT_ICON_RESOURCES.put("freekicklost", R.drawable.selector_event_icon_freekicklost);
		EVENT_ICON_RESOURCES.put("freekickwon", R.drawable.selector_event_icon_freekickwon);
		EVENT_ICON_RESOURCES.put("goal", R.drawable.selector_event_icon_goal);
		EVENT_ICON_RESOURCES.put("lineup", R.drawable.selector_event_icon_lineup);
		EVENT_ICON_RESOURCES.put("miss", R.drawable.selector_event_icon_miss);
		EVENT_ICON_RESOURCES.put("offside", R.drawable.selector_event_icon_offside);
		EVENT_ICON_RESOURCES.put("owngoal", R.drawable.selector_event_icon_owngoal);
		EVENT_ICON_RESOURCES.put("penaltylost", R.drawable.selector_event_icon_penaltylost);
		EVENT_ICON_RESOURCES.put("penaltymiss", R.drawable.selector_event_icon_penaltymiss);
		EVENT_ICON_RESOURCES.put("penaltysaved", R.drawable.selector_event_icon_penaltysaved);
		EVENT_ICON_RESOURCES.put("penaltywon", R.drawable.selector_event_icon_penaltywon);
		EVENT_ICON_RESOURCES.put("playerretired", R.drawable.selector_event_icon_playerretired);
		EVENT_ICON_RESOURCES.put("post", R.drawable.selector_event_icon_post);
    	EVENT_ICON_RESOURCES.put("postponed", R.drawable.selector_event_icon_postponed);
		EVENT_ICON_RESOURCES.put("redcard", R.drawable.selector_event_icon_redcard);
		EVENT_ICON_RESOURCES.put("secondyellowcard", R.drawable.selector_event_icon_secondyellowcard);
		EVENT_ICON_RESOURCES.put("start", R.drawable.selector_event_icon_start);
		EVENT_ICON_RESOURCES.put("startdelay", R.drawable.selector_event_icon_startdelay);
		EVENT_ICON_RESOURCES.put("substitution", R.drawable.selector_event_icon_substitution);
		EVENT_ICON_RESOURCES.put("yellowcard", R.drawable.selector_event_icon_yellowcard);
	}

	static {
		EVENT_ICON_NON_CLICKABLE_RESOURCES = new HashMap<String, Integer>();
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("attemptblocked", R.drawable.event_icon_attemptblocked);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("attemptsaved", R.drawable.event_icon_attemptsaved);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("corner", R.drawable.event_icon_corner);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("end", R.drawable.event_icon_end);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("enddelay", R.drawable.event_icon_enddelay);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("endsubstitution", R.drawable.event_icon_endsubstitution);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("freekicklost", R.drawable.event_icon_freekicklost);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("freekickwon", R.drawable.event_icon_freekickwon);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("goal", R.drawable.event_icon_goal);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("lineup", R.drawable.event_icon_lineup);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("miss", R.drawable.event_icon_miss);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("offside", R.drawable.event_icon_offside);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("owngoal", R.drawable.event_icon_owngoal);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("penaltylost", R.drawable.event_icon_penaltylost);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("penaltymiss", R.drawable.event_icon_penaltymiss);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("penaltysaved", R.drawable.event_icon_penaltysaved);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("penaltywon", R.drawable.event_icon_penaltywon);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("playerretired", R.drawable.event_icon_playerretired);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("post", R.drawable.event_icon_post);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("postponed", R.drawable.event_icon_postponed);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("redcard", R.drawable.event_icon_redcard);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("secondyellowcard", R.drawable.event_icon_secondyellowcard);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("start", R.drawable.event_icon_start);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("startdelay", R.drawable.event_icon_startdelay);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("substitution", R.drawable.event_icon_substitution);
		EVENT_ICON_NON_CLICKABLE_RESOURCES.put("yellowcard", R.drawable.event_icon_yellowcard);
	}

	public final static String getTableName() {
		return TABLENAME;
	}

	/**
	 * Copies each column only when its key is present with a non-null value. Strings pass through
	 * as they are, while deleted and the id columns go through Integer.valueOf and the two
	 * timestamps through Long.valueOf. Each of these throws NumberFormatException on non-numeric
	 * text. For example {"type":"goal","match_id":"12"} yields type="goal" and match_id=12 and
	 * nothing else. The id keys follow ORMLite's default foreign column names, such as
	 * primary_player_id for primary_player.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate dataUpdate) {
		Map<String,String> e = dataUpdate.getEntityFields();
		
		if(e.containsKey("type") && e.get("type") != null)
			values.put("type", e.get("type"));
		
		if(e.containsKey("period") && e.get("period") != null)
			values.put("period", e.get("period"));
		
		if(e.containsKey("match_time") && e.get("match_time") != null)
			values.put("match_time", e.get("match_time"));

		if(e.containsKey("comment") && e.get("comment") != null)
			values.put("comment", e.get("comment"));

        if(e.containsKey("deleted") && e.get("deleted") != null)
            values.put("deleted", Integer.valueOf(e.get("deleted")));

		if(e.containsKey("created_at") && e.get("created_at") != null)
			values.put("created_at", Long.valueOf(e.get("created_at")));

		if(e.containsKey("last_modified") && e.get("last_modified") != null)
			values.put("last_modified", Long.valueOf(e.get("last_modified")));
		
		if(e.containsKey("deleted") && e.get("deleted") != null)
			values.put("deleted", Integer.valueOf(e.get("deleted")));
		
		if(e.containsKey("match_id") && e.get("match_id") != null)
			values.put("match_id", Integer.valueOf(e.get("match_id")));
		
		if(e.containsKey("team_id") && e.get("team_id") != null)
			values.put("team_id", Integer.valueOf(e.get("team_id")));
		
		if(e.containsKey("primary_player_id") && e.get("primary_player_id") != null)
			values.put("primary_player_id", Integer.valueOf(e.get("primary_player_id")));
		
		if(e.containsKey("secondary_player_id") && e.get("secondary_player_id") != null)
			values.put("secondary_player_id", Integer.valueOf(e.get("secondary_player_id")));
		
	}

	/** @return whether the comment column has been loaded */
	public boolean hasFullData() {
		// comment is a non-null column, so null here means only the id has been filled in, as with
		// a foreign reference that has not been refreshed.
		if(comment == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Equality uses the id only, so a stale copy and a refreshed copy of the same row compare
	 * equal. Two events both left at the default id 0 also compare equal.
	 */
	@Override
	public boolean equals(Object o){
		Event item = (Event) o;
		if(this.getId() == item.getId()){
			return true;
		}else{
			return false;
		}
	}

	/** Equal events share their id, so the id is the hash. */
	@Override
	public int hashCode() {
		return getId();
	}

}
