/*
 * Maps one row of the match_players table through ORMLite, linking a match, a team and a player
 * with a position string and a number. The match, team and player getters take a Context. When the
 * linked object reports incomplete data, they reload it through the application's DAO before
 * returning it. Passing null skips the reload. fillContentValues turns a DataUpdate's string field
 * map into ContentValues for the same columns, and getPositionIndex ranks the position string into
 * a slot from 0 to 5.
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

@DatabaseTable(tableName = MatchPlayer.TABLENAME)
public class MatchPlayer implements Serializable {

	/**
	 * Serial referencia
	 */
	private static final long serialVersionUID = -3804043784663558255L;

	static final String TABLENAME = "match_players";

	/**
	 * The primary key comes from the data rather than being generated, because id = true is set
	 * without generatedId.
	 */
	@DatabaseField(id = true) private int id;
	/**
	 * ORMLite stores each foreign field as a column named after it with an _id suffix (match_id,
	 * team_id, player_id, the keys fillContentValues writes). It loads each one as an object that
	 * holds only that id until it is refreshed.
	 */
	@DatabaseField(canBeNull = false, foreign = true) private Match match;
	@DatabaseField(canBeNull = false, foreign = true) private Team team;
	@DatabaseField(canBeNull = false, foreign = true) private Player player;
	@DatabaseField(canBeNull = false) private String position;
	@DatabaseField(canBeNull = false) private String position_detailed;
	@DatabaseField(canBeNull = false) private int number;

	/****************************************************************************************
	 *  GETTERS AND SETTERS
	 ****************************************************************************************/
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Refreshes the linked match from the database only when a context is given and the match
	 * reports incomplete data, so later calls reuse the loaded object. The Team and Player getters
	 * below follow the same pattern.
	 */
	public Match getMatch( Context ctx ) {
		if ( ctx != null && ! match.hasFullData() ) {
	    	( (App) ctx.getApplicationContext() ).getDataModel().getRuntimeExceptionDao( Match.class ).refresh( match );
		}
		return match;
	}

	public void setMatch( Match match ) {
		this.match = match;
	}

	public Team getTeam( Context ctx ) {
		if ( ctx != null && ! team.hasFullData() ) {
	    	( (App) ctx.getApplicationContext() ).getDataModel().getRuntimeExceptionDao( Team.class ).refresh( team );
		}
		return team;
	}

	public void setTeam( Team team ) {
		this.team = team;
	}

	public Player getPlayer( Context ctx ) {
		if ( ctx != null && ! player.hasFullData() ) {
	    	( (App) ctx.getApplicationContext() ).getDataModel().getRuntimeExceptionDao( Player.class ).refresh( player );
		}
		return player;
	}

	public void setPlayer( Player player ) {
		this.player = player;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition( String position ) {
		this.position = position;
	}

	public String getPositionDetailed() {
		return position_detailed;
	}

	public void setPositionDetailed( String position_detailed ) {
		this.position_detailed = position_detailed;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/****************************************************************************************
	 *  AUXILIAR MÉTODOS
	 ****************************************************************************************/
	
    public static final String getTableName() {
    	return TABLENAME;
    }

    public int getPositionIndex() {
    	
    	// Compares the position with case-sensitive equals against the lowercase constants. For
    	// example, "goalkeeper" gives 0, "forward" or "forwarder" gives 3, "substitute" gives 4,
    	// and any other text, such as "Forward", falls through to 5.
    	return getPosition().equals( Position.GOALKEEPER ) ? 0 :
    		   getPosition().equals( Position.DEFENDER ) ? 1 :	
    		   getPosition().equals( Position.MIDFIELDER ) ? 2 :
    			   getPosition().equals( Position.FORWARD ) || getPosition().equals( Position.FORWARDER ) ? 3 :
    				   getPosition().equals( Position.SUBSTITUTE ) ? 4 :
    					   5;
    	
    }

    /**
     * Copies only the keys that are present with a non-null value and leaves other entries of
     * values untouched; id is never copied. Numeric columns are parsed with Integer.valueOf, which
     * throws NumberFormatException on text like "7a". For example, {number="7",
     * position="defender"} puts number 7 and position "defender" and nothing else.
     */
    public static void fillContentValues( ContentValues values, DataUpdate data ) {

        Map<String, String> editor = data.getEntityFields();
        
        if ( editor.containsKey( "match_id" ) && editor.get( "match_id" ) != null )
    		values.put( "match_id", Integer.valueOf( editor.get( "match_id" ) ) );
        if ( editor.containsKey( "team_id" ) && editor.get( "team_id" ) != null )
    		values.put( "team_id", Integer.valueOf( editor.get( "team_id" ) ) );
        if ( editor.containsKey( "player_id" ) && editor.get( "player_id" ) != null )
    		values.put( "player_id", Integer.valueOf( editor.get( "player_id" ) ) );
        if ( editor.containsKey( "position" ) && editor.get( "position" ) != null )
        	values.put( "position", editor.get( "position" ) );
        if ( editor.containsKey( "position_detailed" ) && editor.get( "position_detailed" ) != null )
        	values.put( "position_detailed", editor.get( "position_detailed" ) );
        if ( editor.containsKey( "number" ) && editor.get( "number" ) != null )
        	values.put( "number", Integer.valueOf( editor.get( "number" ) ) );

    }
    
    /****************************************************************************************
     *  SYSTEM METHODS
     ****************************************************************************************/

    @Override
    public String toString() {
    	// Passes a null context to each getter, so building the string never triggers a database
    	// refresh and prints whatever the linked objects already hold.
    	return "MatchPlayer id " + getId() + " player " + ( getPlayer( null ) != null ? getPlayer( null ).getId() + " " + getPlayer( null ).getFirstName() + " " + getPlayer( null ).getLastName() : "none" ) + " team " + ( getTeam( null ) != null ? getTeam( null ).getId() + " " + getTeam( null ).getName() : "none" );
    }
    
    /****************************************************************************************
     *  CONSTANTS
     ****************************************************************************************/
    public static class Position {
    	
    	/**
    	 * Values are lowercase and matched exactly by getPositionIndex; Player.Position holds
    	 * capitalised counterparts.
    	 */
    	public static final String DEFENDER = "defender";
    	public static final String MIDFIELDER = "midfielder";
    	/**
    	 * getPositionIndex accepts both as slot 3.
    	 */
    	public static final String FORWARDER = "forwarder";
    	public static final String FORWARD = "forward";
    	public static final String SUBSTITUTE = "substitute";
    	public static final String GOALKEEPER = "goalkeeper";
    	
    }

}
