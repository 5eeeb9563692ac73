/*
 * Maps one football match to a row of the "matches" table through ORMLite annotations. Each row
 * holds foreign references to round, teams, stadium, referee and last event, nullable per-side
 * statistics, and lazily loaded child collections. Getters that take a Context refresh a
 * referenced object through the App's data model DAO whenever that object's hasFullData reports
 * false, so callers get a loaded row. fillContentValues turns a DataUpdate's string map into
 * ContentValues for the same column names, and the period codes it writes are what isLiveMatch and
 * updatePeriodWithBanterStatus read back.
 */
package uk.co.cyterex.premierleague.model.statics;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataUpdate;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;

@DatabaseTable(tableName = Match.TABLENAME)
public class Match implements Serializable {
	private static final long serialVersionUID = -6247222867174574240L;
	/**
	 * Codes stored in the period column. setPeriod(String) and getPeriodIdFromString map the
	 * feed's period names onto these values.
	 */
	public static final int STATUS_BEFORE_MATCH = 0;
    public static final int STATUS_FIRST_HALF = 1;
    public static final int STATUS_HALF_TIME = 2;
    public static final int STATUS_SECOND_HALF = 3;
    public static final int STATUS_AFTER_MATCH = 4;
    /**
     * STATUS_END is a separate code from STATUS_AFTER_MATCH, and isLiveMatch treats neither of
     * them as live.
     */
    public static final int STATUS_END = 5;
    
	/**
	 * With id = true and no generated id, the key comes from the data, so setId must be called
	 * before the row is created.
	 */
	@DatabaseField(id = true)
	private int id;

	/**
	 * Foreign fields are stored as "<field>_id" columns. A loaded Match holds a Round with only
	 * its id set, and the same holds for the other foreign references below.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Round round;

	@DatabaseField(canBeNull = false, foreign = true)
	private Team home_team;

	@DatabaseField(canBeNull = false, foreign = true)
	private Team away_team;

	@DatabaseField(canBeNull = true, foreign = true)
	private Stadium stadium;

	/**
	 * Required column, and getDate unboxes it, so it must be set before getDate, getSectionName or
	 * toString run.
	 */
	@DatabaseField(canBeNull = false)
	private Long date;

	/**
	 * Required column holding a number rather than a boolean, and fillContentValues reads it from
	 * the "postponed" key.
	 */
	@DatabaseField(canBeNull = false)
	private Integer postponed;

	@DatabaseField(canBeNull = true, foreign = true)
	private Referee referee;

	@DatabaseField(canBeNull = true)
	private Integer away_team_accurate_passes;

	@DatabaseField(canBeNull = true)
	private Integer away_team_corners;

	@DatabaseField(canBeNull = true)
	private Integer away_team_fouls;

	@DatabaseField(canBeNull = true)
	private Integer away_team_goals;

	@DatabaseField(canBeNull = true)
	private Integer away_team_offsides;

	@DatabaseField(canBeNull = true)
	private Integer away_team_passes;

	@DatabaseField(canBeNull = true)
	private Integer away_team_possession;

	@DatabaseField(canBeNull = true)
	private Integer away_team_red_cards;

	@DatabaseField(canBeNull = true)
	private Integer away_team_score;

	@DatabaseField(canBeNull = true)
	private Integer away_team_shots_off_target;

	@DatabaseField(canBeNull = true)
	private Integer away_team_shots_on_target;

	@DatabaseField(canBeNull = true)
	private Integer away_team_yellow_cards;

	@DatabaseField(canBeNull = true)
	private Integer home_team_accurate_passes;

	@DatabaseField(canBeNull = true)
	private Integer home_team_corners;

	@DatabaseField(canBeNull = true)
	private Integer home_team_fouls;

	@DatabaseField(canBeNull = true)
	private Integer home_team_goals;

	@DatabaseField(canBeNull = true)
	private Integer home_team_offsides;

	@DatabaseField(canBeNull = true)
	private Integer home_team_passes;

	@DatabaseField(canBeNull = true)
	private Integer home_team_possession;

	@DatabaseField(canBeNull = true)
	private Integer home_team_red_cards;

	@DatabaseField(canBeNull = true)
	private Integer home_team_score;

	@DatabaseField(canBeNull = true)
	private Integer home_team_shots_off_target;

	@DatabaseField(canBeNull = true)
	private Integer home_team_shots_on_target;

	@DatabaseField(canBeNull = true)
	private Integer home_team_yellow_cards;

	@DatabaseField(canBeNull = true)
	private Integer lineups_present;

	@DatabaseField(canBeNull = true)
	private Integer minutes;

	/**
	 * Holds one of the STATUS_* codes, or null until a period has been set.
	 */
	@DatabaseField(canBeNull = true)
	private Integer period;

	@DatabaseField(canBeNull = true)
	private Integer seconds;
	
	/**
	 * Nullable, so getLastEvent checks it for null before refreshing it.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private Event last_event;
	
	/**
	 * Not annotated, so it is never stored in the table and is filled only on first use by
	 * getSectionName.
	 */
	private String sectionName = null;

	/**
	 * Declared with eager = false, so ORMLite reads these child rows when a collection is iterated
	 * rather than when the Match is loaded.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<CurrentFormMatch> current_form_matches;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Goal> goals;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<HeadToHeadMatch> head_to_head_matches;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<MatchFact> match_facts;
	@ForeignCollectionField(eager = false)
	private ForeignCollection<MatchPlayer> match_players;
	
	static final String TABLENAME = "matches";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Round getRound() {
		return round;
	}

	public void setRound(Round round) {
		this.round = round;
	}

	/**
	 * With a null ctx the Team may come back holding only its id. Refresh fills the same instance
	 * in place, so later calls skip the query. No null check is made on home_team, which relies on
	 * the column being non-null.
	 */
	public Team getHomeTeam(Context ctx) {
		if (ctx != null && !home_team.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Team.class).refresh(home_team);
		return home_team;
	}
	
	/**
	 * Reads only the id, which even an unrefreshed foreign Team carries, so no Context or query is
	 * needed.
	 */
	public int getHomeTeamID() {
		return home_team.getId();
	}

	public void setHomeTeam(Team home_team) {
		this.home_team = home_team;
	}

	public Team getAwayTeam(Context ctx) {
		if (ctx != null && !away_team.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Team.class).refresh(away_team);
		return away_team;
	}
	
	public int getAwayTeamID() {
		return away_team.getId();
	}

	public void setAwayTeam(Team away_team) {
		this.away_team = away_team;
	}

	/**
	 * Stadium is nullable, unlike the teams, so it is null-checked before hasFullData is called.
	 */
	public Stadium getStadium(Context ctx) {
		if (ctx != null && stadium != null && !stadium.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Stadium.class).refresh(stadium);
		return stadium;
	}

	public void setStadium(Stadium stadium) {
		this.stadium = stadium;
	}

	public Event getLastEvent(Context ctx) {
		if (ctx != null && last_event != null && !last_event.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Event.class).refresh(last_event);
		return last_event;
	}

	public void setLastEvent(Event last_event) {
		this.last_event = last_event;
	}

	public ForeignCollection<CurrentFormMatch> getCurrentFormMatches() {
		return current_form_matches;
	}

	public void setCurrentFormMatches(
			ForeignCollection<CurrentFormMatch> current_form_matches) {
		this.current_form_matches = current_form_matches;
	}

	public ForeignCollection<Goal> getGoals() {
		return goals;
	}

	public void setGoals(ForeignCollection<Goal> goals) {
		this.goals = goals;
	}

	public ForeignCollection<HeadToHeadMatch> getHeadToHeadMatches() {
		return head_to_head_matches;
	}

	public void setHeadToHeadMatches(
			ForeignCollection<HeadToHeadMatch> head_to_head_matches) {
		this.head_to_head_matches = head_to_head_matches;
	}

	public ForeignCollection<MatchFact> getMatchFacts() {
		return match_facts;
	}

	public void setMatchFacts(ForeignCollection<MatchFact> match_facts) {
		this.match_facts = match_facts;
	}

	public ForeignCollection<MatchPlayer> getMatchPlayers() {
		return match_players;
	}

	public void setMatchPlayers(ForeignCollection<MatchPlayer> match_players) {
		this.match_players = match_players;
	}

	/**
	 * Unboxes the Long field.
	 */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * The same lazy refresh as getStadium, with a null check because the referee column is
	 * nullable.
	 */
	public Referee getReferee(Context ctx) {
		if (ctx != null && referee != null && !referee.hasFullData())
			((App) ctx.getApplicationContext()).getDataModel()
					.getRuntimeExceptionDao(Referee.class).refresh(referee);
		return referee;
	}

	public void setReferee(Referee referee) {
		this.referee = referee;
	}

	public Integer getAwayTeamAccuratePasses() {
		return away_team_accurate_passes;
	}

	public void setAwayTeamAccuratePasses(Integer away_team_accurate_passes) {
		this.away_team_accurate_passes = away_team_accurate_passes;
	}

	public Integer getAwayTeamCorners() {
		return away_team_corners;
	}

	public void setAwayTeamCorners(Integer away_team_corners) {
		this.away_team_corners = away_team_corners;
	}

	public Integer getAwayTeamFouls() {
		return away_team_fouls;
	}

	public void setAwayTeamFouls(Integer away_team_fouls) {
		this.away_team_fouls = away_team_fouls;
	}

	public Integer getAwayTeamGoals() {
		return away_team_goals;
	}

	public void setAwayTeamGoals(Integer away_team_goals) {
		this.away_team_goals = away_team_goals;
	}

	public Integer getAwayTeamOffsides() {
		return away_team_offsides;
	}

	public void setAwayTeamOffsides(Integer away_team_offsides) {
		this.away_team_offsides = away_team_offsides;
	}

	public Integer getAwayTeamPasses() {
		return away_team_passes;
	}

	public void setAwayTeamPasses(Integer away_team_passes) {
		this.away_team_passes = away_team_passes;
	}

	public Integer getAwayTeamPossession() {
		return away_team_possession;
	}

	public void setAwayTeamPossession(Integer away_team_possession) {
		this.away_team_possession = away_team_possession;
	}

	public Integer getAwayTeamRedCards() {
		return away_team_red_cards;
	}

	public void setAwayTeamRedCards(Integer away_team_red_cards) {
		this.away_team_red_cards = away_team_red_cards;
	}

	public Integer getAwayTeamScore() {
		return away_team_score;
	}

	public void setAwayTeamScore(Integer away_team_score) {
		this.away_team_score = away_team_score;
	}

	public Integer getAwayTeamShotsOffTarget() {
		return away_team_shots_off_target;
	}

	public void setAwayTeamShotsOffTarget(Integer away_team_shots_off_target) {
		this.away_team_shots_off_target = away_team_shots_off_target;
	}

	public Integer getAwayTeamShotsOnTarget() {
		return away_team_shots_on_target;
	}

	public void setAwayTeamShotsOnTarget(Integer away_team_shots_on_target) {
		this.away_team_shots_on_target = away_team_shots_on_target;
	}

	public Integer getAwayTeamYellowCards() {
		return away_team_yellow_cards;
	}

	public void setAwayTeamYellowCards(Integer away_team_yellow_cards) {
		this.away_team_yellow_cards = away_team_yellow_cards;
	}

	public Integer getHomeTeamAccuratePasses() {
		return home_team_accurate_passes;
	}

	public void setHomeTeamAccuratePasses(Integer home_team_accurate_passes) {
		this.home_team_accurate_passes = home_team_accurate_passes;
	}

	public Integer getHomeTeamCorners() {
		return home_team_corners;
	}

	public void setHomeTeamCorners(Integer home_team_corners) {
		this.home_team_corners = home_team_corners;
	}

	public Integer getHomeTeamFouls() {
		return home_team_fouls;
	}

	public void setHomeTeamFouls(Integer home_team_fouls) {
		this.home_team_fouls = home_team_fouls;
	}

	public Integer getHomeTeamGoals() {
		return home_team_goals;
	}

	public void setHomeTeamGoals(Integer home_team_goals) {
		this.home_team_goals = home_team_goals;
	}

	public Integer getHomeTeamOffsides() {
		return home_team_offsides;
	}

	public void setHomeTeamOffsides(Integer home_team_offsides) {
		this.home_team_offsides = home_team_offsides;
	}

	public Integer getHomeTeamPasses() {
		return home_team_passes;
	}

	public void setHomeTeamPasses(Integer home_team_passes) {
		this.home_team_passes = home_team_passes;
	}

	public Integer getHomeTeamPossession() {
		return home_team_possession;
	}

	public void setHomeTeamPossession(Integer home_team_possession) {
		this.home_team_possession = home_team_possession;
	}

	public Integer getHomeTeamRedCards() {
		return home_team_red_cards;
	}

	public void setHomeTeamRedCards(Integer home_team_red_cards) {
		this.home_team_red_cards = home_team_red_cards;
	}

	public Integer getHomeTeamScore() {
		return home_team_score;
	}

	public void setHomeTeamScore(Integer home_team_score) {
		this.home_team_score = home_team_score;
	}

	public Integer getHomeTeamShotsOffTarget() {
		return home_team_shots_off_target;
	}

	public void setHomeTeamShotsOffTarget(Integer home_team_shots_off_target) {
		this.home_team_shots_off_target = home_team_shots_off_target;
	}

	public Integer getHomeTeamShotsOnTarget() {
		return home_team_shots_on_target;
	}

	public void setHomeTeamShotsOnTarget(Integer home_team_shots_on_target) {
		this.home_team_shots_on_target = home_team_shots_on_target;
	}

	public Integer getHomeTeamYellowCards() {
		return home_team_yellow_cards;
	}

	public void setHomeTeamYellowCards(Integer home_team_yellow_cards) {
		this.home_team_yellow_cards = home_team_yellow_cards;
	}

	/**
	 * Returns the raw stored Integer, which may be null, rather than a boolean.
	 */
	public Integer areLineupsPresent() {
		return lineups_present;
	}

	public void setLineupspresent(Integer lineups_present) {
		this.lineups_present = lineups_present;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	public Integer getPeriod() {
		return period;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}
	
	/**
	 * Uses the same case-sensitive mapping as getPeriodIdFromString. For example, "second_half"
	 * gives 3, while "Second_Half", an unknown name or null all give STATUS_BEFORE_MATCH (0).
	 */
	public void setPeriod(String periodString) {
		// This default is what remains when no branch below matches.
		Integer periodInt = STATUS_BEFORE_MATCH;
		if(periodString!=null){
			if(periodString.equals("before_match")){
				periodInt = STATUS_BEFORE_MATCH;
			}else if(periodString.equals("first_half")){
				periodInt = STATUS_FIRST_HALF;
			}else if(periodString.equals("half_time")){
				periodInt = STATUS_HALF_TIME;
			}else if(periodString.equals("second_half")){
				periodInt = STATUS_SECOND_HALF;
			}else if(periodString.equals("after_match")){
				periodInt = STATUS_AFTER_MATCH;
			}else if(periodString.equals("end")){
				periodInt = STATUS_END;
			}
		}
		// Hands off to the Integer overload, so both overloads end in the same field.
		setPeriod(periodInt);
	}

	public Integer getSeconds() {
		return seconds;
	}

	public void setSeconds(Integer seconds) {
		this.seconds = seconds;
	}

	public static final String getTableName() {
		return TABLENAME;
	}

	/**
	 * Copies a value only when its key is present with a non-null value, so fields the update
	 * leaves out add no column to the ContentValues. Numeric strings are parsed with
	 * Integer.valueOf or Long.valueOf, which throw NumberFormatException on text that is not a
	 * number. For example, {"home_team_score":"2","period":"half_time"} puts home_team_score=2 and
	 * period=2.
	 */
	public static void fillContentValues(ContentValues values, DataUpdate update) {
		Map<String, String> map = update.getEntityFields();
		// Keys are the database column names, so foreign references use their "_id" columns and
		// not the Java field names.
		if (map.containsKey("round_id") && map.get("round_id") != null)
			values.put("round_id", Integer.valueOf(map.get("round_id")));
		if (map.containsKey("home_team_id") && map.get("home_team_id") != null)
			values.put("home_team_id", Integer.valueOf(map.get("home_team_id")));
		if (map.containsKey("away_team_id") && map.get("away_team_id") != null)
			values.put("away_team_id", Integer.valueOf(map.get("away_team_id")));
		if (map.containsKey("stadium_id") && map.get("stadium_id") != null)
			values.put("stadium_id", Integer.valueOf(map.get("stadium_id")));
		// Parsed as a long because the date column is a Long.
		if (map.containsKey("date") && map.get("date") != null)
			values.put("date", Long.valueOf(map.get("date")));
		if (map.containsKey("referee_id") && map.get("referee_id") != null)
			values.put("referee_id", Integer.valueOf(map.get("referee_id")));
		if (map.containsKey("away_team_accurate_passes")
				&& map.get("away_team_accurate_passes") != null)
			values.put("away_team_accurate_passes",
					Integer.valueOf(map.get("away_team_accurate_passes")));
		if (map.containsKey("away_team_corners")
				&& map.get("away_team_corners") != null)
			values.put("away_team_corners",
					Integer.valueOf(map.get("away_team_corners")));
		if (map.containsKey("away_team_fouls")
				&& map.get("away_team_fouls") != null)
			values.put("away_team_fouls",
					Integer.valueOf(map.get("away_team_fouls")));
		if (map.containsKey("away_team_goals")
				&& map.get("away_team_goals") != null)
			values.put("away_team_goals",
					Integer.valueOf(map.get("away_team_goals")));
		if (map.containsKey("away_team_offsides")
				&& map.get("away_team_offsides") != null)
			values.put("away_team_offsides",
					Integer.valueOf(map.get("away_team_offsides")));
		if (map.containsKey("away_team_passes")
				&& map.get("away_team_passes") != null)
			values.put("away_team_passes",
					Integer.valueOf(map.get("away_team_passes")));
		if (map.containsKey("away_team_possession")
				&& map.get("away_team_possession") != null)
			values.put("away_team_possession",
					Integer.valueOf(map.get("away_team_possession")));
		if (map.containsKey("away_team_red_cards")
				&& map.get("away_team_red_cards") != null)
			values.put("away_team_red_cards",
					Integer.valueOf(map.get("away_team_red_cards")));
		if (map.containsKey("away_team_score")
				&& map.get("away_team_score") != null)
			values.put("away_team_score",
					Integer.valueOf(map.get("away_team_score")));
		if (map.containsKey("away_team_shots_off_target")
				&& map.get("away_team_shots_off_target") != null)
			values.put("away_team_shots_off_target",
					Integer.valueOf(map.get("away_team_shots_off_target")));
		if (map.containsKey("away_team_shots_on_target")
				&& map.get("away_team_shots_on_target") != null)
			values.put("away_team_shots_on_target",
					Integer.valueOf(map.get("away_team_shots_on_target")));
		if (map.containsKey("away_team_yellow_cards")
				&& map.get("away_team_yellow_cards") != null)
			values.put("away_team_yellow_cards",
					Integer.valueOf(map.get("away_team_yellow_cards")));
		if (map.containsKey("home_team_accurate_passes")
				&& map.get("home_team_accurate_passes") != null)
			values.put("home_team_accurate_passes",
					Integer.valueOf(map.get("home_team_accurate_passes")));
		if (map.containsKey("home_team_corners")
				&& map.get("home_team_corners") != null)
			values.put("home_team_corners",
					Integer.valueOf(map.get("home_team_corners")));
		if (map.containsKey("home_team_fouls")
				&& map.get("home_team_fouls") != null)
			values.put("home_team_fouls",
					Integer.valueOf(map.get("home_team_fouls")));
		if (map.containsKey("home_team_goals")
				&& map.get("home_team_goals") != null)
			values.put("home_team_goals",
					Integer.valueOf(map.get("home_team_goals")));
		if (map.containsKey("home_team_offsides")
				&& map.get("home_team_offsides") != null)
			values.put("home_team_offsides",
					Integer.valueOf(map.get("home_team_offsides")));
		if (map.containsKey("home_team_passes")
				&& map.get("home_team_passes") != null)
			values.put("home_team_passes",
					Integer.valueOf(map.get("home_team_passes")));
		if (map.containsKey("home_team_possession")
				&& map.get("home_team_possession") != null)
			values.put("home_team_possession",
					Integer.valueOf(map.get("home_team_possession")));
		if (map.containsKey("home_team_red_cards")
				&& map.get("home_team_red_cards") != null)
			values.put("home_team_red_cards",
					Integer.valueOf(map.get("home_team_red_cards")));
		if (map.containsKey("home_team_score")
				&& map.get("home_team_score") != null)
			values.put("home_team_score",
					Integer.valueOf(map.get("home_team_score")));
		if (map.containsKey("home_team_shots_off_target")
				&& map.get("home_team_shots_off_target") != null)
			values.put("home_team_shots_off_target",
					Integer.valueOf(map.get("home_team_shots_off_target")));
		if (map.containsKey("home_team_shots_on_target")
				&& map.get("home_team_shots_on_target") != null)
			values.put("home_team_shots_on_target",
					Integer.valueOf(map.get("home_team_shots_on_target")));
		if (map.containsKey("home_team_yellow_cards")
				&& map.get("home_team_yellow_cards") != null)
			values.put("home_team_yellow_cards",
					Integer.valueOf(map.get("home_team_yellow_cards")));
		if (map.containsKey("lineups_present")
				&& map.get("lineups_present") != null)
			values.put("lineups_present",
					Integer.valueOf(map.get("lineups_present")));
		if (map.containsKey("minutes") && map.get("minutes") != null)
			values.put("minutes", Integer.valueOf(map.get("minutes")));
		// The period arrives as a name, not a number, so it goes through getPeriodIdFromString. An
		// unknown name is stored as STATUS_BEFORE_MATCH.
		if (map.containsKey("period") && map.get("period") != null)
			values.put("period", getPeriodIdFromString(map.get("period")));
		if (map.containsKey("seconds") && map.get("seconds") != null)
			values.put("seconds", Integer.valueOf(map.get("seconds")));
		if (map.containsKey("postponed") && map.get("postponed") != null)
			values.put("postponed", Integer.valueOf(map.get("postponed")));
	}

	/**
	 * Static counterpart of setPeriod(String), used where there is no Match instance. A null or
	 * unrecognised string returns 0.
	 */
	public static int getPeriodIdFromString(String string) {
		Integer periodInt = STATUS_BEFORE_MATCH;
		if(string!=null){
			if(string.equals("before_match")){
				periodInt = STATUS_BEFORE_MATCH;
			}else if(string.equals("first_half")){
				periodInt = STATUS_FIRST_HALF;
			}else if(string.equals("half_time")){
				periodInt = STATUS_HALF_TIME;
			}else if(string.equals("second_half")){
				periodInt = STATUS_SECOND_HALF;
			}else if(string.equals("after_match")){
				periodInt = STATUS_AFTER_MATCH;
			}else if(string.equals("end")){
				periodInt = STATUS_END;
			}
		}
		return periodInt;
	}

	/**
	 * Round is a required column, so it is non-null on any row read in full. A Match that exists
	 * only as an id-only foreign reference has a null round. MatchFact.getMatch relies on this to
	 * decide whether to refresh.
	 */
	public boolean hasFullData() {
		return round != null;
	}
	
	@Override
	public String toString() {
		// Uses team ids rather than refreshed teams, so it runs no query. It needs date to be set,
		// and the scores print as "null" when absent.
		return "Match " + getId() + 
				" H:" + getHomeTeamID() + 
				" A:" + getAwayTeamID() + 
				" " + getDate() +
				" score " + getHomeTeamScore() + 
				":" + getAwayTeamScore();
	}

	public Integer isPostponed() {
		return postponed;
	}

	public void setPostponed(Integer postponed) {
		this.postponed = postponed;
	}

	
	/**
	 * Compares the boxed period against int codes, which unboxes it, so period must be set first.
	 * Only codes 1, 2 and 3 count as live. Before match (0), after match (4) and end (5) return
	 * false.
	 */
	public boolean isLiveMatch(){
		return period == STATUS_FIRST_HALF || period == STATUS_HALF_TIME || period == STATUS_SECOND_HALF; 
	}
	
	/**
	 * Computed once and cached. A later setDate does not change the value already returned.
	 */
	public String getSectionName() {
		if (sectionName == null) {
			initSectionName();
		}

		return sectionName;
	}
	
	private void initSectionName() {
		sectionName = MatchTimeHelper.getCalculateSectionName(getDate());
	}

	/**
	 * Maps a coarse status onto a period code. "past" always gives STATUS_AFTER_MATCH. "current"
	 * moves only STATUS_BEFORE_MATCH to STATUS_FIRST_HALF, so a match at half time (2) stays at 2.
	 * "future" resets to STATUS_BEFORE_MATCH. Null or any other string leaves period unchanged.
	 */
	public void updatePeriodWithBanterStatus(String match_status) {
		Integer periodInt = null;
		if(match_status!=null){
			if(match_status.equals("past")){
				periodInt = STATUS_AFTER_MATCH;
			}else if(match_status.equals("current") && getPeriod() == STATUS_BEFORE_MATCH){
				periodInt = STATUS_FIRST_HALF;
			}else if(match_status.equals("future")){
				periodInt = STATUS_BEFORE_MATCH;
			}
		}
		// Null here means no rule matched, and the current period is kept.
		if(periodInt!=null)
			setPeriod(periodInt);
		
	}
	
}
