/*
 * Maps one row of the seasons table through ORMLite, holding a name, a start value and an active
 * flag, with lazy collections of team statistics and rounds. The flag is stored as an integer and
 * exposed as a boolean through isActive and setActive. fillContentValues converts a DataUpdate's
 * string map into ContentValues, and hasFullData lets Round.getSeason decide whether a refresh is
 * needed.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Season.TABLENAME)
public class Season implements Serializable {

    // INFORMAÇÕES SOBRE A TABELA
    static final String TABLENAME = "seasons";

    /****************************************************************************************
     *  VARIABLES
     ****************************************************************************************/
    
    @DatabaseField(id = true) private int id;
    @DatabaseField(canBeNull = false) private String name;
    @DatabaseField(canBeNull = false) private int start_at;
    /**
     * Stored as an int rather than a boolean; setActive writes only 1 or 0.
     */
    @DatabaseField(canBeNull = false) private int active;

    /**
     * Lazy collections, queried for child rows that reference this season when first iterated or
     * sized.
     */
    @ForeignCollectionField(eager = false) private ForeignCollection<SeasonTeamStatistic> teamStatistics;
    @ForeignCollectionField(eager = false) private ForeignCollection<Round> rounds;

    /****************************************************************************************
     *  GETTERS AND SETTERS
     ****************************************************************************************/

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

    public int getStartAt() {
        return start_at;
    }

    public void setStartAt(int start_at) {
        this.start_at = start_at;
    }

    public ForeignCollection<SeasonTeamStatistic> getTeamStatistics() {
        return teamStatistics;
    }

    public void setTeamStatistics(ForeignCollection<SeasonTeamStatistic> teamStatistics) {
        this.teamStatistics = teamStatistics;
    }

    public ForeignCollection<Round> getRounds() {
        return rounds;
    }

    public void setRounds(ForeignCollection<Round> rounds) {
        this.rounds = rounds;
    }

    /**
     * Only exactly 1 counts as active, so a value of 2 written through fillContentValues reads as
     * false.
     */
    public boolean isActive() {
        return active == 1;
    }

    public void setActive(boolean active) {
        this.active = active ? 1 : 0;
    }

    /****************************************************************************************
     *  AUXILIAR FUNCTIONS
     ****************************************************************************************/
    
    public static String getTableName() {
    	return TABLENAME;
    }

	public static void fillContentValues( ContentValues values, DataUpdate data ) {

        Map<String, String> editor = data.getEntityFields();

        if ( editor.containsKey( "name" ) && editor.get( "name" ) != null )
        	values.put( "name", editor.get( "name" ) );
        if ( editor.containsKey( "start_at" ) && editor.get( "start_at" ) != null )
        	values.put( "start_at", Integer.valueOf( editor.get( "start_at" ) ) );
        // The parsed number is passed straight through, so any integer, not only 0 or 1, can reach
        // the column.
        if ( editor.containsKey( "active" ) && editor.get( "active" ) != null )
        	values.put( "active", Integer.valueOf( editor.get( "active" ) ) );

	}

	/**
	 * name is a non-null column, so null here means the season was loaded only by id through a
	 * foreign reference.
	 */
	public boolean hasFullData() {
		return name != null;
	}
	
}
