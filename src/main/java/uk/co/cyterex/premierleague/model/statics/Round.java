/*
 * Maps one row of the rounds table through ORMLite, tying an ordinal number to an optional season
 * and a lazy collection of its matches. getSeason reloads the season through the application's DAO
 * when given a Context and the season reports incomplete data. fillContentValues converts a
 * DataUpdate's string map into ContentValues, and hasFullData tells callers whether this round was
 * loaded by id only.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;

@DatabaseTable(tableName = Round.TABLENAME)
public class Round {

    static final String TABLENAME = "rounds";

    /****************************************************************************************
     *  VARIABLES
     ****************************************************************************************/
    
    @DatabaseField(id = true) private int id;
    /**
     * Stored as the season_id column that fillContentValues writes; canBeNull allows a round row
     * with no season.
     */
    @DatabaseField(canBeNull = true, foreign = true) private Season season;
    @DatabaseField(canBeNull = false) private Integer ordinal_number;

    @ForeignCollectionField(eager = false) private ForeignCollection<Match> matches;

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
     * A null context skips the refresh and returns the season as it is held, which may carry only
     * its id.
     */
    public Season getSeason( Context ctx ) {
        if ( ctx != null && ! season.hasFullData() ) {
        	( (App) ctx.getApplicationContext() ).getDataModel().getRuntimeExceptionDao( Season.class ).refresh( season );
        }
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public Integer getOrdinalNumber() {
        return ordinal_number;
    }

    public void setOrdinalNumber(Integer ordinalNumber) {
        this.ordinal_number = ordinalNumber;
    }

    public ForeignCollection<Match> getMatches() {
        return matches;
    }

    public void setMatches(ForeignCollection<Match> matches) {
        this.matches = matches;
    }

    /****************************************************************************************
     *  AUXILIAR FUNCTIONS
     ****************************************************************************************/
    
    public static String getTableName() {
    	return TABLENAME;
    }

	/**
	 * Copies season_id and ordinal_number only when they are present with non-null values, parsing
	 * both with Integer.valueOf. For example, {ordinal_number="3"} puts 3 and leaves season_id
	 * out.
	 */
	public static void fillContentValues( ContentValues values, DataUpdate data ) {

        Map<String, String> editor = data.getEntityFields();

        if ( editor.containsKey( "season_id" ) && editor.get( "season_id" ) != null )
        	values.put( "season_id", Integer.valueOf( editor.get( "season_id" ) ) );
        if ( editor.containsKey( "ordinal_number" ) && editor.get( "ordinal_number" ) != null )
        	values.put( "ordinal_number", Integer.valueOf( editor.get( "ordinal_number" ) ) );

	}

	/**
	 * ordinal_number is a non-null column, so null here means only the id has been loaded through
	 * a foreign reference.
	 */
	public boolean hasFullData() {
		return ordinal_number != null;
	}
	
}
