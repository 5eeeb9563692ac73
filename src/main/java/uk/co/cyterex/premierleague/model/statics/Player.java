/*
 * Maps one row of the players table through ORMLite, with lazily loaded collections of the
 * player's contracts, goals, match entries and season statistics. getActualContract sorts the
 * contracts once and caches the first one in an unmapped field. getPositionIndex reads the
 * position from that contract to rank it. fillContentValues converts a DataUpdate's string map
 * into ContentValues for the plain columns, and hasFullData lets MatchPlayer.getPlayer decide
 * whether a Player loaded only by id needs a refresh.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Player.TABLENAME)
public class Player implements Serializable {

	/**
	 * Serial referencia
	 */
	private static final long serialVersionUID = 2856945742366370694L;

	static final String TABLENAME = "players";

	@DatabaseField(id = true) private int id;
	@DatabaseField(canBeNull = false) private String first_name;
	@DatabaseField(canBeNull = false) private String last_name;
	/**
	 * A nullable Integer column, so a missing value stays null rather than becoming 0;
	 * fillContentValues parses this field and height from text.
	 */
	@DatabaseField(canBeNull = true) private Integer birthdate;
	@DatabaseField(canBeNull = false) private String country;
	@DatabaseField(canBeNull = true) private String twitter_account;
	@DatabaseField(canBeNull = true) private String details;
	@DatabaseField(canBeNull = true) private Integer height;
	@DatabaseField(canBeNull = true) private String photo_url;
	/**
	 * These collections are lazy: ORMLite queries the child table for rows referencing this player
	 * when a collection is iterated or sized, not when the player is loaded.
	 */
	@ForeignCollectionField(eager = false) private ForeignCollection<Contract> contracts;
	@ForeignCollectionField(eager = false) private ForeignCollection<Goal> goals;
	@ForeignCollectionField(eager = false) private ForeignCollection<MatchPlayer> match_players;
	@ForeignCollectionField(eager = false) private ForeignCollection<SeasonPlayerStatistic> season_player_statistics;
	
	// VARIÁVEL DE CONTROLE
	private Contract actualContract = null;

	/****************************************************************************************
	 *  GETTERS AND SETTERS
	 ****************************************************************************************/

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstName() {
		return first_name;
	}

	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public void setLastName(String last_name) {
		this.last_name = last_name;
	}

	public Integer getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Integer birthdate) {
		this.birthdate = birthdate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTwitterAccount() {
		return twitter_account;
	}

	public void setTwitterAccount(String twitter_account) {
		this.twitter_account = twitter_account;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getPhotoUrl() {
		return photo_url;
	}

	public void setPhotoUrl(String photo_url) {
		this.photo_url = photo_url;
	}

	public ForeignCollection<Contract> getContracts() {
		return contracts;
	}

	public void setContracts(ForeignCollection<Contract> contracts) {
		this.contracts = contracts;
	}

	/**
	 * Returns the cached contract when one is present. Otherwise, if any contracts exist, it
	 * copies the lazy collection into a list so it can be sorted and keeps the first element. For
	 * example, A (start 100, end 200), B (start 150, no end) and C (start 300, end 400) sort as B,
	 * C, A, so B is returned. With no contracts it returns null and tries again on the next call.
	 */
	public Contract getActualContract() {
		if ( actualContract == null && getContracts().size() > 0 ) {

			// The copy is needed because Collections.sort takes a List and a ForeignCollection is
			// not one; iterating it also loads the lazy rows.
			List<Contract> contracts = new ArrayList<Contract>( getContracts() );
			Collections.sort( contracts, new Comparator<Contract>() {

				// A contract without an end date comes first; otherwise, as between two such
				// contracts, the later start comes first.
				@Override
				public int compare(Contract c1, Contract c2) {
					if ((c1.getEndAt() == null) != (c2.getEndAt() == null)) {
						return c1.getEndAt() == null ? -1 : 1;
					}
					return Integer.compare(c2.getStartAt(), c1.getStartAt());
				}
				
			});

			// Cached on this instance, so later calls skip the query and the sort.
			actualContract = contracts.get( 0 );
		}

		return actualContract;
	}

	public ForeignCollection<Goal> getGoals() {
		return goals;
	}

	public void setGoals(ForeignCollection<Goal> goals) {
		this.goals = goals;
	}

	public ForeignCollection<MatchPlayer> getMatchPlayers() {
		return match_players;
	}

	public void setMatchPlayers(ForeignCollection<MatchPlayer> match_players) {
		this.match_players = match_players;
	}

	public ForeignCollection<SeasonPlayerStatistic> getSeasonPlayerStatistics() {
		return season_player_statistics;
	}

	public void setSeasonPlayerStatistics(ForeignCollection<SeasonPlayerStatistic> season_player_statistics) {
		this.season_player_statistics = season_player_statistics;
	}
	
	public int getPositionIndex() {
		// No contract, or a contract with no position, gives 4, the same slot as an unrecognised
		// position. Matching is case-sensitive against the capitalised constants below, so
		// "Goalkeeper" gives 0 and "goalkeeper" gives 4; the cached contract keeps the repeated
		// getActualContract calls cheap.
		return getActualContract() == null || getActualContract().getPosition() == null ? 4 : 
			getActualContract().getPosition().equals( Position.GOALKEEPER ) ? 0 : 
			getActualContract().getPosition().equals( Position.DEFENDER ) ? 1 : 
			getActualContract().getPosition().equals( Position.MIDFIELDER ) ? 2 : 
			getActualContract().getPosition().equals( Position.FORWARDER ) || getActualContract().getPosition().equals( Position.FORWARD ) ? 3 : 
				4;
	}
	
	/****************************************************************************************
	 *  SYSTEM METHODS
	 ****************************************************************************************/
	
	@Override
	public String toString() {
		// Reads the fields directly, so a Player loaded only by id prints its id followed by null
		// names.
		return "[" + id + "] " + first_name + " " + last_name;
	}

	/****************************************************************************************
	 *  AUXILIAR FUNCTIONS
	 ****************************************************************************************/
	
    public static final String getTableName() {
    	return TABLENAME;
    }

    /**
     * Follows the same pattern as the other fillContentValues methods. Only keys present with
     * non-null values are copied, id is never copied, and birthdate and height are parsed with
     * Integer.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public static void fillContentValues( ContentValues values, DataUpdate data ) {

        Map<String, String> editor = data.getEntityFields();

        if ( editor.containsKey( "first_name" ) && editor.get( "first_name" ) != null )
        	values.put( "first_name", editor.get( "first_name" ) );
        if ( editor.containsKey( "last_name" ) && editor.get( "last_name" ) != null )
        	values.put( "last_name", editor.get( "last_name" ) );
        if ( editor.containsKey( "birthdate" ) && editor.get( "birthdate" ) != null )
        	values.put( "birthdate", Integer.valueOf( editor.get( "birthdate" ) ) );
        if ( editor.containsKey( "country" ) && editor.get( "country" ) != null )
        	values.put( "country", editor.get( "country" ) );
        if ( editor.containsKey( "twitter_account" ) && editor.get( "twitter_account" ) != null )
        	values.put( "twitter_account", editor.get( "twitter_account" ) );
        if ( editor.containsKey( "details" ) && editor.get( "details" ) != null )
        	values.put( "details", editor.get( "details" ) );
        if ( editor.containsKey( "height" ) && editor.get( "height" ) != null )
        	values.put( "height", Integer.valueOf( editor.get( "height" ) ) );
        if ( editor.containsKey( "photo_url" ) && editor.get( "photo_url" ) != null )
        	values.put( "photo_url", editor.get( "photo_url" ) );

    }
    
    public static class Position {
    	
    	/**
    	 * Capitalised values compared by getPositionIndex against the actual contract's position.
    	 * There is no substitute entry, so a substitute position lands in slot 4.
    	 */
    	public static final String DEFENDER = "Defender";
    	public static final String MIDFIELDER = "Midfielder";
    	public static final String FORWARDER = "Forwarder";
    	public static final String FORWARD = "Forward";
    	public static final String GOALKEEPER = "Goalkeeper";
    	
    }

	/**
	 * last_name is a non-null column, so a row read from the table always fills it; a null value
	 * means the object holds only its id from a foreign reference.
	 */
	public boolean hasFullData() {
		return last_name != null;
	}

}
