/*
 * Opens the app's SQLite database through ORMLite, first placing a prepopulated copy built from
 * three asset files when no usable file exists or the internal version stored in preferences is
 * older than the bundled one. The constructor runs that copy before fetching one runtime-exception
 * DAO per entity, and every query method relies on those DAOs, which close() drops again. Most
 * reads are scoped to the active season, which getCurrentSeason caches with its rounds; the
 * version row is cached in the same way by getCurrentVersion. Server changes arrive as an
 * UpdateResponse and are written row by row inside one SQLite transaction, and the stored version
 * is raised only when the loop finishes without an exception escaping. Player photo URLs are
 * rewritten to another host on creation and upgrade, and team badge URLs found in updates trigger
 * a download.
 */
package uk.co.cyterex.premierleague.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.AppPreferences;
import uk.co.cyterex.premierleague.model.api.UpdateResponse;
import uk.co.cyterex.premierleague.model.statics.Contract;
import uk.co.cyterex.premierleague.model.statics.CurrentFormMatch;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Goal;
import uk.co.cyterex.premierleague.model.statics.Hashtag;
import uk.co.cyterex.premierleague.model.statics.HeadToHeadMatch;
import uk.co.cyterex.premierleague.model.statics.Manager;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.MatchFact;
import uk.co.cyterex.premierleague.model.statics.MatchPlayer;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.Referee;
import uk.co.cyterex.premierleague.model.statics.Round;
import uk.co.cyterex.premierleague.model.statics.Season;
import uk.co.cyterex.premierleague.model.statics.SeasonPlayerStatistic;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;
import uk.co.cyterex.premierleague.model.statics.Stadium;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.model.statics.Version;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.Utils;

public class DataModel extends OrmLiteSqliteOpenHelper {
	// The Android's default system path of your application database.
	private String DATABASE_PATH = null;

	private static final String DATABASE_NAME = "BarclaysPremier2Db";
	/**
	 * Schema version handed to the open helper; raising it makes the helper call onUpgrade with
	 * the old and new numbers.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Version of the bundled prepopulated database. A device whose stored preference is below this
	 * number gets its file replaced by a fresh copy.
	 */
	private static final int INTERNAL_DATABASE_VERSION = 7;

	private Context ctx = null;

	/**
	 * Both caches are filled lazily on first use and are never cleared for the life of this
	 * instance.
	 */
	private Season mCurrentSeason = null;
	private Version mCurrentVersion = null;

	boolean isCurrentSeason = true;

	/**
	 * RuntimeExceptionDao wraps each SQLException in an unchecked exception. All these DAOs are
	 * fetched in the constructor and set to null by close().
	 */
	private RuntimeExceptionDao<Version, Integer> versionDAO;
	private RuntimeExceptionDao<Player, Integer> playerDAO;
	private RuntimeExceptionDao<Referee, Integer> refereeDAO;
	private RuntimeExceptionDao<Season, Integer> seasonDAO;
	private RuntimeExceptionDao<Team, Integer> teamDAO;
	private RuntimeExceptionDao<Manager, Integer> managerDAO;
	private RuntimeExceptionDao<Stadium, Integer> stadiumDAO;
	private RuntimeExceptionDao<Contract, Integer> contractDAO;
	private RuntimeExceptionDao<CurrentFormMatch, Integer> currentFormMatchDAO;
	private RuntimeExceptionDao<Goal, Integer> goalDAO;
	private RuntimeExceptionDao<Hashtag, Integer> hashtagDAO;
	private RuntimeExceptionDao<HeadToHeadMatch, Integer> headToHeadMatchDAO;
	private RuntimeExceptionDao<Match, Integer> matchDAO;
	private RuntimeExceptionDao<MatchFact, Integer> matchFactDAO;
	private RuntimeExceptionDao<MatchPlayer, Integer> matchPlayerDAO;
	private RuntimeExceptionDao<Round, Integer> roundDAO;
	private RuntimeExceptionDao<SeasonPlayerStatistic, Integer> seasonPlayerStatisticDAO;
	private RuntimeExceptionDao<SeasonTeamStatistic, Integer> seasonTeamStatisticDAO;
	private RuntimeExceptionDao<Event, Integer> eventDAO;

	public DataModel(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Utils.log("Ctor");
		ctx = context;

		// Must be set before the copy below, which reads DATABASE_PATH.
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();

		// Copy failures are only logged, so construction continues and the DAOs are still fetched;
		// a missing file is then handled by the helper calling onCreate when it first opens the
		// database.
		try {
			copyPrepopulatedDataBase();
		} catch (IOException e) {
			Utils.logException(e);
		} catch(SQLException e){
			Utils.logException(e);		
		}

		// Fetched only after the copy, so no DAO is set up before the file is in place.
		versionDAO = getRuntimeExceptionDao(Version.class);
		playerDAO = getRuntimeExceptionDao(Player.class);
		refereeDAO = getRuntimeExceptionDao(Referee.class);
		seasonDAO = getRuntimeExceptionDao(Season.class);
		teamDAO = getRuntimeExceptionDao(Team.class);
		managerDAO = getRuntimeExceptionDao(Manager.class);
		stadiumDAO = getRuntimeExceptionDao(Stadium.class);
		contractDAO = getRuntimeExceptionDao(Contract.class);
		currentFormMatchDAO = getRuntimeExceptionDao(CurrentFormMatch.class);
		goalDAO = getRuntimeExceptionDao(Goal.class);
		hashtagDAO = getRuntimeExceptionDao(Hashtag.class);
		headToHeadMatchDAO = getRuntimeExceptionDao(HeadToHeadMatch.class);
		matchDAO = getRuntimeExceptionDao(Match.class);
		matchFactDAO = getRuntimeExceptionDao(MatchFact.class);
		matchPlayerDAO = getRuntimeExceptionDao(MatchPlayer.class);
		roundDAO = getRuntimeExceptionDao(Round.class);
		seasonPlayerStatisticDAO = getRuntimeExceptionDao(SeasonPlayerStatistic.class);
		seasonTeamStatisticDAO = getRuntimeExceptionDao(SeasonTeamStatistic.class);
		eventDAO = getRuntimeExceptionDao(Event.class);

		Utils.log("Ctor finished");
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Utils.log("onCreate");

		try {
			createEmptyDataBaseIfNeeded(connectionSource);
		} catch (android.database.SQLException e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		// Rewrites player photo hosts in both the database and the statistics cache, the same step
		// onUpgrade runs for version 2.
		fixPlayerPhotoDomain();

		Utils.log("onCreate finished");
	}

	/**
	 * Three cases: the file exists and the stored version is older, so it is deleted and copied
	 * again; the file exists and is current, so it is kept; the file is absent or empty, so it is
	 * copied. Example: stored 6 and INTERNAL_DATABASE_VERSION 7 means 6 < 7, so the file is
	 * replaced. In the replace branch the version is recorded by deleteDataBase before copying, in
	 * the fresh branch only after a successful copy.
	 */
	private void copyPrepopulatedDataBase()
			throws IOException, SQLException {
		Utils.log("Copying prepopulated database...");
		// A zero-length file counts as missing, so it is overwritten as on a fresh install.
		boolean dbExist = checkIfDataBaseExists();

		if (dbExist) {
			// Database already exists
			if ( checkIfDeleteDatabase(ctx) ) {
				deleteDataBase(ctx);
				try {
					// IOExceptions from the copy are caught and logged in both branches, so they
					// never reach the constructor.
					copyDataBase(); 
					Utils.log("Copying prepopulated database SUCCESS");
				} catch (IOException e) { 
					Utils.log("Copying prepopulated database FAILED");
				}
			} else {
				Utils.log("Database already exists, prepopulation skipped.");
			}		
		} else {
			try {
				copyDataBase(); 
				new AppPreferences(ctx).setDatabaseVersion(INTERNAL_DATABASE_VERSION);
				Utils.log("Copying prepopulated database SUCCESS");
			} catch (IOException e) { 
				Utils.log("Copying prepopulated database FAILED");
			}
		}
	}

	/**
	 * Copies the prepopulated database, stored as three parts in the assets folder, into the system database folder.
	 * This is done by transferring byte stream.
	 * */        
	private void copyDataBase() throws IOException {

		// The three asset parts are appended one after another into a single stream to rebuild one
		// database file.
		String outFileName = DATABASE_PATH;
		// The parent folder is found by removing the database name from its path; mkdirs creates
		// it when the databases folder does not exist yet, as on a fresh install.
		String dbPath = ctx.getDatabasePath(DATABASE_NAME).getAbsolutePath().replace(DATABASE_NAME, "");
		File dbDirectory = new File(dbPath); 

		dbDirectory.mkdirs();

		//Open the database file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// The parts are joined byte for byte, so they must be read in this order; any other order
		// gives a corrupt file.
		copyFile(myOutput, "BarclaysPremier2Db_1.001");
		copyFile(myOutput, "BarclaysPremier2Db_2.002");
		copyFile(myOutput, "BarclaysPremier2Db_3.003");

		//Close the streams
		myOutput.flush();
		myOutput.close();
	}

	/**
	 * Appends one asset to the given stream and closes only the input, leaving the output open for
	 * the next part. With a 1024-byte buffer, a 2500-byte asset is written as 1024, 1024 and 452
	 * bytes, and the loop ends when read returns -1.
	 */
	private void copyFile(OutputStream out, String file) throws IOException {
		//Open the asset as the input stream
		InputStream myInput = ctx.getAssets().open (file);
		// Transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			out.write(buffer, 0, length);
		}
		//Close the streams
		myInput.close();
	}

	/**
	 * Deletes the file and stores the current internal version, so checkIfDeleteDatabase returns
	 * false on later launches. Nothing happens when ctx is null.
	 */
	private void deleteDataBase(Context ctx) throws IOException {

		if (ctx != null) {
			File file = new File(DATABASE_PATH);
			if ( file != null ) {
				file.delete();
			}
			
			new AppPreferences(ctx).setDatabaseVersion(INTERNAL_DATABASE_VERSION);
		}
	}

	/**
	 * Every entity class needs a line here and a matching DAO in the constructor.
	 * createTableIfNotExists leaves existing tables and their rows untouched.
	 */
	private void createEmptyDataBaseIfNeeded(ConnectionSource connectionSource) throws SQLException {
		// Create all tables
		Utils.log("Creating empty database...");
		
		TableUtils.createTableIfNotExists(connectionSource, Version.class);
		TableUtils.createTableIfNotExists(connectionSource, Player.class);
		TableUtils.createTableIfNotExists(connectionSource, Referee.class);
		TableUtils.createTableIfNotExists(connectionSource, Season.class);
		TableUtils.createTableIfNotExists(connectionSource, Team.class);
		TableUtils.createTableIfNotExists(connectionSource, Manager.class);
		TableUtils.createTableIfNotExists(connectionSource, Stadium.class);
		TableUtils.createTableIfNotExists(connectionSource, Contract.class);
		TableUtils.createTableIfNotExists(connectionSource, Round.class);
		TableUtils.createTableIfNotExists(connectionSource, SeasonPlayerStatistic.class);
		TableUtils.createTableIfNotExists(connectionSource, SeasonTeamStatistic.class);
		TableUtils.createTableIfNotExists(connectionSource, Hashtag.class);
		TableUtils.createTableIfNotExists(connectionSource, Match.class);
		TableUtils.createTableIfNotExists(connectionSource, Goal.class);
		TableUtils.createTableIfNotExists(connectionSource, Event.class);
		TableUtils.createTableIfNotExists(connectionSource, MatchFact.class);
		TableUtils.createTableIfNotExists(connectionSource, MatchPlayer.class);
		TableUtils.createTableIfNotExists(connectionSource, CurrentFormMatch.class);
		TableUtils.createTableIfNotExists(connectionSource, HeadToHeadMatch.class);
		
		Utils.log("Creating empty database FINISHED");
	}

	/**
	 * The version is read from the first row of the versions table. When the table is empty, a row
	 * with version 0 is inserted, so any server target above 0 counts as newer. The object is
	 * cached and later updated in place by updateFromApiResponse.
	 */
	public int getCurrentVersion() {
		if ( mCurrentVersion == null ) {
			List<Version> v = versionDAO.queryForAll();
			if ( v != null && v.size() > 0 ) {
				mCurrentVersion = v.get(0);
			}
			else {
				mCurrentVersion = new Version();
				mCurrentVersion.setVersion(0);
				
				versionDAO.create(mCurrentVersion);
			}
		}
		
		return mCurrentVersion.getVersion();
	}

	/**
	 * Check if the sql database already exist to avoid re-reading each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkIfDataBaseExists() {
		File dbFile = new File(DATABASE_PATH);
		return dbFile.exists() && dbFile.isFile() && dbFile.length() > 0;        

	}
	
	private boolean checkIfDeleteDatabase(Context ctx) {
		AppPreferences pref = new AppPreferences(ctx);
		// Example: stored 7 and INTERNAL_DATABASE_VERSION 7 gives false, so the existing file is
		// kept.
		return pref.getDatabaseVersion() < INTERNAL_DATABASE_VERSION;   
	}


	// closing DAO housekeeping
	@Override
	public void close() {
		// After this every DAO field is null, so a data method called on this instance afterwards
		// throws a NullPointerException. The cached season and version are kept.
		super.close();

		contractDAO = null;
		currentFormMatchDAO = null;
		goalDAO = null;
		hashtagDAO = null;
		headToHeadMatchDAO = null;
		managerDAO = null;
		matchDAO = null;
		matchFactDAO = null;
		matchPlayerDAO = null;
		playerDAO = null;
		refereeDAO = null;
		roundDAO = null;
		seasonDAO = null;
		seasonPlayerStatisticDAO = null;
		seasonTeamStatisticDAO = null;
		stadiumDAO = null;
		teamDAO = null;
		versionDAO = null;
		eventDAO = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Utils.log("onUpgrade from version: " + oldVersion + " to version: " + newVersion);
		
		// Steps run for every version from oldVersion + 1 up to newVersion in order, so a jump
		// over several versions applies each step between. Example: old 1, new 2 runs v = 2 once,
		// which is the photo-host rewrite.
		for ( int v = oldVersion + 1; v <= newVersion; v++ ){
		  switch ( v ) {
			case 2 : fixPlayerPhotoDomain(); break;
		  }
		}		
	}
	
	/**
	 * The two host strings are tested in order and only the first match is applied; String.replace
	 * changes every occurrence of that string. Only a changed player is written back; a URL with
	 * neither string, or a null one, is left alone.
	 */
	private void fixPlayerModelPhotoDomain(Player player) {
		if ( player.getPhotoUrl() != null ) {
			if ( player.getPhotoUrl().contains("media.example") ) {
				player.setPhotoUrl( player.getPhotoUrl().replace("media.example", Routes.HOSTS[1]) );  
				Log.i("AAA", player.getPhotoUrl());
				playerDAO.update(player);
			}
			else if ( player.getPhotoUrl().contains("stage.media-api.example") ) {
				player.setPhotoUrl( player.getPhotoUrl().replace("stage.media-api.example", Routes.HOSTS[1]) );  
				playerDAO.update(player);
			} 
		}
	}
	
	/**
	 * Same host rewrite as for Player rows, but it only changes the item in memory; the cache is
	 * updated through the setters called by the caller.
	 */
	private void fixPlayerStatCachePhotoDomain(StatisticsCache.Item player) {
		if ( player.getImageUrl() != null ) {
			if ( player.getImageUrl().contains("media.example") ) {
				player.setImageUrl( player.getImageUrl().replace("media.example", Routes.HOSTS[1]) );  
			}
			else if ( player.getImageUrl().contains("stage.media-api.example") ) {
				player.setImageUrl( player.getImageUrl().replace("stage.media-api.example", Routes.HOSTS[1]) );  
			} 
		}
	}
	
	/**
	 * Rewrites every player row first, then walks all nine statistics-cache maps and hands each
	 * back through its setter. Items are changed in place, so each setter receives the same map it
	 * came from. The application context must be an App for the cast to succeed.
	 */
	private void fixPlayerPhotoDomain() {
		List<Player> players = playerDAO.queryForAll();
		for ( Player player : players ) {
			fixPlayerModelPhotoDomain(player);
		}
		
		StatisticsCache cache = ((App)ctx.getApplicationContext()).getStatisticsCache();
		
		Map<Integer, StatisticsCache.Item> map = cache.getPlayersWithMostFouls();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostFouls(map);
		
		map = cache.getPlayersWithMostBookings();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostBookings(map);
		
		map = cache.getPlayersWithMostOffsides();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostOffsides(map);
		
		map = cache.getPlayersWithMostGoals();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostGoals(map);
		
		map = cache.getPlayersWithMostAssists();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostAssists(map);
		
		map = cache.getPlayersWithMostPasses();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostPasses(map);
		
		map = cache.getPlayersWithMostTackles();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostTackles(map);
		
		map = cache.getPlayersWithMostSaves();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostSaves(map);
		
		map = cache.getPlayersWithMostCleanSheets();
		for (Integer key: map.keySet()) {
			fixPlayerStatCachePhotoDomain(map.get(key));
		}
		cache.setPlayersWithMostCleanSheets(map);
	}

	public Player getPlayer(int playerId) {
		// queryForId returns null when no row has the id; the same holds for the other plain id
		// lookups below.
		return playerDAO.queryForId(playerId);
	}

	public Team getTeam(int teamId) {
		return teamDAO.queryForId(teamId);
	}

	public Contract getContract(int contractId) {
		return contractDAO.queryForId(contractId);
	}

	public CurrentFormMatch getCurrentFormMatch(int currentFormMatchId) {
		return currentFormMatchDAO.queryForId(currentFormMatchId);
	}

	public Goal getGoal(int goalId) {
		return goalDAO.queryForId(goalId);
	}

	public Event getEvent(int eventId) {
		return eventDAO.queryForId(eventId);
	}	

	public Hashtag getHashtag(int hashtagId) {
		return hashtagDAO.queryForId(hashtagId);
	}

	public HeadToHeadMatch getHeadToHeadMatch(int headToHeadMatchId) {
		return headToHeadMatchDAO.queryForId(headToHeadMatchId);
	}

	public Manager getManager(int managerId) {
		return managerDAO.queryForId(managerId);
	}

	public Match getMatch(int matchId) {
		Match match = matchDAO.queryForId(matchId);
		
		// A match without a period counts as ended two hours after its start, otherwise as not started
		if ( match != null && match.getPeriod() == null ) {
			// Worked example of the rule above: with a start of 12:00 and now 14:01, date - now is
			// -7260 seconds, below -7200, so the period becomes 4. At exactly 14:00 it is -7200
			// and the period becomes 0. Only the ended period is saved, so a later read after the
			// two-hour mark finds the match ended.
			long currentTimeInSeconds = (GregorianCalendar.getInstance().getTimeInMillis() / 1000);
			if ( match.getDate() - currentTimeInSeconds < -60 * 60 * 2 ) {
				match.setPeriod(Match.STATUS_AFTER_MATCH);
				matchDAO.update(match);
			}
			else {
				match.setPeriod(Match.STATUS_BEFORE_MATCH);
			}
		}
		
		return match;
	}

	public MatchFact getMatchFact(int matchFactId) {
		return matchFactDAO.queryForId(matchFactId);
	}

	public MatchPlayer getMatchPlayer(int matchPlayerId) {
		return matchPlayerDAO.queryForId(matchPlayerId);
	}

	public Referee getReferee(int refereeId) {
		return refereeDAO.queryForId(refereeId);
	}

	public Round getRound(int roundId) {
		return roundDAO.queryForId(roundId);
	}

	public Season getSeason(int seasonId) {
		return seasonDAO.queryForId(seasonId);
	}

	public Stadium getStadium(int stadiumId) {
		return stadiumDAO.queryForId(stadiumId);
	}

	public SeasonPlayerStatistic getSeasonPlayerStatistic(Player player) { 
		return getSeasonPlayerStatistic(player.getId());
	}

	/**
	 * Filtered to the active season. If several rows match, queryForFirst returns whichever the
	 * query yields first, as no order is set; the overload that takes a team id narrows this. An
	 * SQLException is logged and null is returned.
	 */
	public SeasonPlayerStatistic getSeasonPlayerStatistic(int playerId) {
		SeasonPlayerStatistic seasonPlayerStatistic = null;

		try {
			PreparedQuery<SeasonPlayerStatistic> query = seasonPlayerStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId())
					.and().eq("player_id", playerId).prepare();
			seasonPlayerStatistic = seasonPlayerStatisticDAO.queryForFirst(query);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonPlayerStatistic;
	}

	public SeasonPlayerStatistic getSeasonPlayerStatistic(int playerId, int teamId) {
		SeasonPlayerStatistic seasonPlayerStatistic = null;

		try {
			PreparedQuery<SeasonPlayerStatistic> query = seasonPlayerStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId())
					.and().eq("player_id", playerId)
					.and().eq("team_id", teamId).prepare();
			seasonPlayerStatistic = seasonPlayerStatisticDAO.queryForFirst(query);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonPlayerStatistic;
	}

	/**
	 * Ascending position, so position 1 comes first; null on SQLException.
	 */
	public List<SeasonPlayerStatistic> getAllSeasonPlayerStatisticsOrderByPosition() {
		List<SeasonPlayerStatistic> seasonPlayerStatistics = null;

		try {
			PreparedQuery<SeasonPlayerStatistic> query = seasonPlayerStatisticDAO.queryBuilder().orderBy("position", true)
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonPlayerStatistics = seasonPlayerStatisticDAO.query(query);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonPlayerStatistics;
	}

	/**
	 * Sorts by the name of each statistic's team, loading the team on every comparison.
	 */
	public List<SeasonPlayerStatistic> getAllSeasonPlayerStatisticsOrderByName(final Context ctx) {
		List<SeasonPlayerStatistic> seasonPlayerStatistics = getAllSeasonPlayerStatisticsOrderByComparator(ctx, new Comparator<SeasonPlayerStatistic>(){
			@Override
			public int compare(SeasonPlayerStatistic lhs, SeasonPlayerStatistic rhs) {
				return lhs.getTeam(ctx).getName().compareTo(rhs.getTeam(ctx).getName());
			}  
		});
		return seasonPlayerStatistics;
	}

	/**
	 * The column name goes straight into ORDER BY in descending order, so the largest value comes
	 * first; it must name a column of the statistics table.
	 */
	public List<SeasonPlayerStatistic> getAllSeasonPlayerStatisticsOrderByColumnName(Context ctx, String columnName) {
		List<SeasonPlayerStatistic> seasonPlayerStatistics = null;

		try {
			PreparedQuery<SeasonPlayerStatistic> query = seasonPlayerStatisticDAO.queryBuilder().orderBy(columnName, false)
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonPlayerStatistics = seasonPlayerStatisticDAO.query(query);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonPlayerStatistics;
	}

	/**
	 * The comparator is applied in memory after the season query; on SQLException null is returned
	 * and nothing is sorted.
	 */
	public List<SeasonPlayerStatistic> getAllSeasonPlayerStatisticsOrderByComparator(Context ctx, Comparator<SeasonPlayerStatistic> comparator) { 
		List<SeasonPlayerStatistic> seasonPlayerStatistics = null;

		try {
			PreparedQuery<SeasonPlayerStatistic> query = seasonPlayerStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonPlayerStatistics = seasonPlayerStatisticDAO.query(query);
			Collections.sort(seasonPlayerStatistics, comparator);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonPlayerStatistics;
	}

	public SeasonTeamStatistic getSeasonTeamStatistic(Team team) { 
		return getSeasonTeamStatistic(team.getId());
	}

	/**
	 * Active season and team together select the row; null when none exists or the query fails.
	 */
	public SeasonTeamStatistic getSeasonTeamStatistic(int teamId) {
		SeasonTeamStatistic seasonTeamStatistic = null;

		try {
			PreparedQuery<SeasonTeamStatistic> query = seasonTeamStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId())
					.and().eq("team_id", teamId).prepare();
			seasonTeamStatistic = seasonTeamStatisticDAO.queryForFirst(query);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonTeamStatistic;
	}

	/**
	 * Ascending position gives the league table order, top first.
	 */
	public List<SeasonTeamStatistic> getAllSeasonTeamStatisticsOrderByPosition() {
		List<SeasonTeamStatistic> seasonTeamStatistics = null;

		try {
			PreparedQuery<SeasonTeamStatistic> query = seasonTeamStatisticDAO.queryBuilder().orderBy("position", true)
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonTeamStatistics = seasonTeamStatisticDAO.query(query);
		} catch (SQLException e) {
			Utils.logException(e);
		} 

		return seasonTeamStatistics;
	}

	/**
	 * Sorted in memory by team name, looking each team up during comparison.
	 */
	public List<SeasonTeamStatistic> getAllSeasonTeamStatisticsOrderByName(final Context ctx) {
		List<SeasonTeamStatistic> seasonTeamStatistics = getAllSeasonTeamStatisticsOrderByComparator(new Comparator<SeasonTeamStatistic>(){
			@Override
			public int compare(SeasonTeamStatistic lhs, SeasonTeamStatistic rhs) {
				return lhs.getTeam(ctx).getName().compareTo(rhs.getTeam(ctx).getName());
			}  
		});

		return seasonTeamStatistics;
	}

	/**
	 * Descending order on the given column, which must exist in the team statistics table.
	 */
	public List<SeasonTeamStatistic> getAllSeasonTeamStatisticsOrderByColumnName(final Context ctx, String columnName) {
		List<SeasonTeamStatistic> seasonTeamStatistics = null;

		try {
			PreparedQuery<SeasonTeamStatistic> query = seasonTeamStatisticDAO.queryBuilder().orderBy(columnName, false)
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonTeamStatistics = seasonTeamStatisticDAO.query(query);
		} catch (SQLException e) {
			Utils.logException(e);
		} 

		return seasonTeamStatistics;
	}

	/**
	 * Season rows are fetched unsorted and then sorted in memory with the caller's comparator.
	 */
	public List<SeasonTeamStatistic> getAllSeasonTeamStatisticsOrderByComparator(Comparator<SeasonTeamStatistic> comparator) { 
		List<SeasonTeamStatistic> seasonTeamStatistics = null;

		try {
			PreparedQuery<SeasonTeamStatistic> query = seasonTeamStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			seasonTeamStatistics = seasonTeamStatisticDAO.query(query);
			Collections.sort(seasonTeamStatistics, comparator);
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return seasonTeamStatistics;
	}

	/**
	 * A null team means matches of all teams; a null limit means no LIMIT clause.
	 */
	public List<Match> getMatchList(boolean inThePast) {
		return getMatchList(null, inThePast, null);
	}	

	public List<Match> getMatchList(Team team, boolean inThePast) {
		return getMatchList(team, inThePast, null);
	}

	public List<Match> getMatchList(boolean inThePast, Long limit) {
		return getMatchList(null, inThePast, limit);
	}	

	/**
	 * Splits the active season's matches at today 00:01:00 UTC: past matches have an earlier start
	 * and come newest first, upcoming ones start at or after it and come oldest first. Rows are
	 * optionally limited in SQL, sorted again in memory, and then given a period where they lack
	 * one.
	 */
	public List<Match> getMatchList(Team team, final boolean inThePast, Long limit) {
		List<Match> matchList = null;

		GregorianCalendar matchDate = (GregorianCalendar)GregorianCalendar.getInstance();
		// The zone is set before the fields, so the 00:01 below is midnight UTC plus one minute,
		// not local time.
		matchDate.setTimeZone(TimeZone.getTimeZone("UTC"));			
		matchDate.set(Calendar.SECOND, 0);
		matchDate.set(Calendar.MINUTE, 1);
		matchDate.set(Calendar.HOUR_OF_DAY, 0);

		// Example: at 15:30 UTC any day, the threshold is 00:01:00 UTC that day; a match at 00:00
		// that day counts as past, and one at 12:00 that day counts as upcoming even after it has
		// ended.
		long midnightTreshholdInSeconds = ((matchDate.getTimeInMillis()) / 1000);

		List<Integer> currentSeasonRoundIds = new ArrayList<Integer>();

		// Collects the active season's round ids for the IN filter below, so matches from other
		// seasons are left out.
		for ( Round round : getCurrentSeason().getRounds() ) {
			currentSeasonRoundIds.add(round.getId());
		}

		try {
			QueryBuilder<Match, Integer> queryBuilder = matchDAO.queryBuilder();
			// LIMIT works with the date order below, so the limited set holds the matches nearest
			// to the threshold on each side.
			if ( limit != null ) {
				queryBuilder = queryBuilder.limit(limit);
			}

			// Descending for past matches and ascending for upcoming ones.
			Where<Match, Integer> where = queryBuilder
					.orderBy("date", inThePast == true ? false : true)
					.where();

			// For a team, the clause is (home or away team is it) AND the date bound; without a
			// team, only the date bound is used.
			if ( team != null ) { 
				if ( inThePast ) {
					where.and(where.or(where.eq("home_team_id", team.getId()), where.eq("away_team_id", team.getId())), where.lt("date", midnightTreshholdInSeconds)); 
				}
				else {
					where.and(where.or(where.eq("home_team_id", team.getId()), where.eq("away_team_id", team.getId())), where.ge("date", midnightTreshholdInSeconds)); 
				}
			}
			else {
				if ( inThePast ) {
					where.lt("date", midnightTreshholdInSeconds);
				}
				else {
					where.ge("date", midnightTreshholdInSeconds);
				}
			}

			// The round filter is joined by AND to whatever clause was built above.
			matchList = matchDAO.query(
					where
					.and().in("round_id", currentSeasonRoundIds)
					.prepare());

			// Date order follows the SQL direction. Equal dates fall back to period, higher first
			// for past and lower first for upcoming, but only when both periods are non-null;
			// otherwise home team names are compared ascending. Example for past: starts of 1000
			// and 2000 put 2000 first.
			Collections.sort(matchList, new Comparator<Match>(){
				@Override
				public int compare(Match lhs, Match rhs) {
					int result = -1;

					if ( lhs.getDate() > rhs.getDate() ) {
						if ( inThePast == true ) {
							result = -1;
						}
						else {
							result = 1;	
						}
					}
					else if ( lhs.getDate() < rhs.getDate() ) {
						if ( inThePast == true ) {
							result = 1;
						}
						else {
							result = -1;
						}
					}
					else if ( lhs.getPeriod() != null && rhs.getPeriod() != null && lhs.getPeriod() > rhs.getPeriod() ) {
						if ( inThePast == true ) {
							result = -1;
						}
						else {
							result = 1;
						}
					}
					else if ( lhs.getPeriod() != null && rhs.getPeriod() != null && lhs.getPeriod() < rhs.getPeriod() ) {
						if ( inThePast == true ) {
							result = 1;
						}
						else {
							result = -1;
						}
					}
					else {						
						// if equal dates compare team names
						result = lhs.getHomeTeam(ctx).getName().compareTo(rhs.getHomeTeam(ctx).getName());
					}

					return result;
				}
			});

			// This runs after sorting, so the sort saw the stored periods. Every past match is
			// shown as ended whatever it stored; an upcoming match without a period gets the same
			// two-hour rule as getMatch, but nothing is saved here. Example: start 12:00, now
			// 14:30 gives -9000 < -7200, so it is shown as ended.
			for ( Match match : matchList ) {
				if ( (inThePast) && ( match.getPeriod() == null || match.getPeriod() != Match.STATUS_AFTER_MATCH ) ) {
					match.setPeriod(Match.STATUS_AFTER_MATCH);
				}
				else if ( match.getPeriod() == null ) {
					long currentTimeInSeconds = (GregorianCalendar.getInstance().getTimeInMillis() / 1000);
					if ( match.getDate() - currentTimeInSeconds < -60 * 60 * 2 ) {
						match.setPeriod(Match.STATUS_AFTER_MATCH);
					}
					else {
						match.setPeriod(Match.STATUS_BEFORE_MATCH);
					}				
				}
			}
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return matchList;
	}

	/**
	 * Null when no team is given. Returns form rows tied to the given match where the team played
	 * home or away, newest first, limited when a limit is set.
	 */
	public List<CurrentFormMatch> getCurrentFormMatches(Integer matchId, Team team, Long limit) {
		List<CurrentFormMatch> currentFormMatchList = null;

		if ( team == null ) {
			return currentFormMatchList;
		}

		try {
			QueryBuilder<CurrentFormMatch, Integer> queryBuilder = currentFormMatchDAO.queryBuilder(); 
			queryBuilder.orderBy("date", false);
			if ( limit != null ) {
				queryBuilder.limit(limit);
			}

			Where<CurrentFormMatch, Integer> where = queryBuilder.where();

			where.and(where.or(where.eq("home_team_id", team.getId()), where.eq("away_team_id", team.getId())), where.eq("match_id", matchId));
			currentFormMatchList = currentFormMatchDAO.query(where.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return currentFormMatchList;
	}

	/**
	 * Returns null only when a match is given without a team; otherwise it filters like the
	 * overload above, using the match's id.
	 */
	public List<CurrentFormMatch> getCurrentFormMatches(Match match, Team team, Long limit) {
		List<CurrentFormMatch> currentFormMatchList = null;

		if ( match != null && team == null ) {
			return currentFormMatchList;
		}

		try {
			QueryBuilder<CurrentFormMatch, Integer> queryBuilder = currentFormMatchDAO.queryBuilder(); 
			queryBuilder.orderBy("date", false);
			if ( limit != null ) {
				queryBuilder.limit(limit);
			}

			Where<CurrentFormMatch, Integer> where = queryBuilder.where();

			where.and(where.or(where.eq("home_team_id", team.getId()), where.eq("away_team_id", team.getId())), where.eq("match_id", match.getId()));
			currentFormMatchList = currentFormMatchDAO.query(where.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return currentFormMatchList;
	}

	/**
	 * Null when no match id is given; otherwise the head-to-head rows stored for that match,
	 * newest first.
	 */
	public List<HeadToHeadMatch> getHeadToHeadMatches(Integer matchId, Long limit) {
		List<HeadToHeadMatch> head2HeadMatchList = null;

		if ( matchId == null ) {
			return head2HeadMatchList;
		}

		try {
			QueryBuilder<HeadToHeadMatch, Integer> queryBuilder = headToHeadMatchDAO.queryBuilder(); 
			queryBuilder.orderBy("date", false);
			if ( limit != null ) {
				queryBuilder.limit(limit);
			}

			Where<HeadToHeadMatch, Integer> where = queryBuilder.where();

			where.eq("match_id", matchId);
			head2HeadMatchList = headToHeadMatchDAO.query(where.prepare());

		} catch (SQLException e) {
			Utils.logException(e);
		}

		return head2HeadMatchList;
	}

	/**
	 * Teams are taken from the active season's statistics rows and sorted by name. On SQLException
	 * an empty list is returned, not null.
	 */
	public List<Team> getTeamsInCurrentSeason(final Context ctx) {
		List<Team> teamsList = new ArrayList<Team>();

		try {
			PreparedQuery<SeasonTeamStatistic> query = seasonTeamStatisticDAO.queryBuilder()
					.where().eq("season_id", getCurrentSeason().getId()).prepare();
			List<SeasonTeamStatistic> seasonTeamStatistics = seasonTeamStatisticDAO.query(query);

			Collections.sort(seasonTeamStatistics, new Comparator<SeasonTeamStatistic>(){
				@Override
				public int compare(SeasonTeamStatistic lhs, SeasonTeamStatistic rhs) {
					return lhs.getTeam(ctx).getName().compareTo(rhs.getTeam(ctx).getName());
				}  
			});

			for ( SeasonTeamStatistic seasonTeamStatistic : seasonTeamStatistics ) {
				teamsList.add(seasonTeamStatistic.getTeam(ctx));
			}

		} catch (SQLException e) {
			Utils.logException(e);
		} 

		return teamsList;
	}

	/**
	 * Returns null when there is no active season. With no team id, the whole table comes back by
	 * position; with one, a window of five rows.
	 */
	public List<SeasonTeamStatistic> getCurrentPositionTeams(Integer teamId) {
		List<SeasonTeamStatistic> teamStats = null;

		if (getCurrentSeason() == null) {
			return teamStats;
		}

		try {
			QueryBuilder<SeasonTeamStatistic, Integer> queryBuilder = seasonTeamStatisticDAO.queryBuilder(); 
			queryBuilder.orderBy("position", true);

			teamStats = seasonTeamStatisticDAO.query(queryBuilder.where().eq("season_id", getCurrentSeason().getId()).prepare());

			if ( teamId != null ) {
				// Example with 20 rows: index 10 gives subList(8, 13), indices 8 to 12; index 1
				// gives the top five; index 18 is above 17 and gives indices 15 to 19; index 17
				// gives subList(15, 20). subList returns a view backed by the queried list.
				int referenceTeamIndex = -1;
				int teamIndex = 0;
				for (SeasonTeamStatistic statistic : teamStats ) {
					if ( statistic.getTeam(null).getId() == teamId ) {
						referenceTeamIndex = teamIndex;
						break;
					}

					teamIndex++;
				}

				if ( referenceTeamIndex == -1 ) {
					// if the team is not found return the top 5
					teamStats = teamStats.subList(0, 5);
				}
				else if  ( referenceTeamIndex < 3 ){
					// if in the first 3 teams, return the top 5 teams
					teamStats = teamStats.subList(0, 5);
				}
				else if ( referenceTeamIndex > (teamStats.size() - 3) ) {
					// if in the last 2 teams, return the last 5 teams
					teamStats = teamStats.subList(teamStats.size() - 5, teamStats.size());
				}
				else {
					// return the team and 2 teams above and below
					teamStats = teamStats.subList(referenceTeamIndex - 2, referenceTeamIndex + 3);
				}
			}
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return teamStats;
	}

	/**
	 * Finds the team's contracts and keeps a player only when that contract is the player's actual
	 * contract and it has no end or ends later than now. The result is sorted by last name. It is
	 * null if the contract query fails.
	 */
	public List<Player> getPlayersForTeam(final Team team)
	{
		List<Player> teamPlayers = null;
		try {
			QueryBuilder<Contract, Integer> queryBuilder = contractDAO.queryBuilder();

			Where<Contract, Integer> where = queryBuilder.where();

			where.eq("team_id", team.getId());
			
			List<Contract> teamContracts = contractDAO.query(where.prepare());

			teamPlayers = new ArrayList<Player>();

			for ( Contract contract : teamContracts ) {
				Contract actualContract = contract.getPlayer(ctx).getActualContract();
				if ( actualContract != null && contract.getId() == actualContract.getId() ) {
					// The epoch-second comparison does not depend on the zone. Example: an endAt
					// one second before now leaves the player out.
					if ( contract.getEndAt() == null || contract.getEndAt() > ( GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000 ) ) {
						teamPlayers.add(contract.getPlayer(ctx));
					}
				}
			}

			Collections.sort(teamPlayers, new Comparator<Player>(){
				@Override
				public int compare(Player lhs, Player rhs) {
					return lhs.getLastName().compareTo(rhs.getLastName());
				}  
			});
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return teamPlayers;
	}

	/**
	 * Names are changed in memory only, not saved: every "#" is removed and the rest is
	 * upper-cased, so "#abc" becomes "ABC".
	 */
	public List<Hashtag> getAllHashtags(Team team) {
		List<Hashtag> hashtags = null;

		try {
			QueryBuilder<Hashtag, Integer> queryBuilder = hashtagDAO.queryBuilder();

			Where<Hashtag, Integer> where = queryBuilder.where();
			where.eq("team_id", team.getId());

			hashtags = hashtagDAO.query(where.prepare());

			if ( hashtags != null ) { 
				for ( Hashtag hashtag : hashtags ) {
					hashtag.setName(hashtag.getName().replace("#", "").toUpperCase());
				}
			}
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return hashtags;
	}

	/**
	 * Picks the shortest name after that change. The strict comparison keeps the earliest on ties:
	 * lengths 5, 3, 3 pick index 1. When every name has 1000 or more characters, the first hashtag
	 * is returned. Null when the team has none.
	 */
	public Hashtag getMainHashtag(Team team) {
		Hashtag hashtag = null;

		List<Hashtag> hashtags = getAllHashtags(team);

		if ( hashtags != null && hashtags.size() > 0 ) {
			int hashtagLenght = 1000;
			int hashtagIndex = 0;
			int currentIndex = 0;

			for( Hashtag h : hashtags ) {
				if ( h.getName().length() < hashtagLenght ) {
					hashtagLenght = h.getName().length();
					hashtagIndex = currentIndex;
				}

				currentIndex++;
			}

			hashtag = hashtags.get(hashtagIndex);
		}

		return hashtag;
	}

	/**
	 * Runs a fixed set of lookups with fixed ids and discards their results. Only the calls inside
	 * the try have their exceptions logged.
	 */
	public void performTests() {
		Player player = getPlayer(10);
		getSeasonPlayerStatistic(player);

		Team team = getTeam(1);
		getSeasonTeamStatistic(team);

		try {
			getMatchList(team, true);
			getMatchList(team, false);

			getMatchList(true);
			getMatchList(false);


			getMatchList(team, true, (long)10);
			getMatchList(team, false, (long)10);

			getMatchList(true, (long)10);
			getMatchList(false, (long)10);


			Match match = matchDAO.queryForId(255);

			Team matchTeam1 = match.getHomeTeam(ctx);
			Team matchTeam2 = match.getAwayTeam(ctx);

			getCurrentFormMatches(match, matchTeam1, (long)5);
			getCurrentFormMatches(match, matchTeam2, (long)5);

			getHeadToHeadMatches(match.getId(), 5l);

			getTeamsInCurrentSeason(ctx);

			getCurrentPositionTeams(null);
			getCurrentPositionTeams(1);
			getCurrentPositionTeams(2);
			getCurrentPositionTeams(8);
			getCurrentPositionTeams(18);

			getPlayersForTeam(getTeam(1));
			getAllHashtags(getTeam(1));
			getMainHashtag(getTeam(1));
		} catch(Exception e) {
			Utils.logException(e);
		}
	}

	/**
	 * Passes the cached version; the call also loads mCurrentVersion, which the overload below
	 * reads and updates.
	 */
	public boolean updateFromApiResponse(UpdateResponse response, Context context) {
		return updateFromApiResponse(response, context, getCurrentVersion());
	}

	/**
	 * Works only when the target version is above currentVersion. Example: current 5 and target 8
	 * applies the batch, while target 5 does nothing and returns false. mCurrentVersion must
	 * already be loaded, as getCurrentVersion does in the overload above.
	 */
	public boolean updateFromApiResponse(UpdateResponse response, Context context, int currentVersion) {
		boolean success = false;

		if (response != null && response.getDataMigration().getTargetVersion() > currentVersion) {
			Utils.log("Migration started, current version: " + mCurrentVersion.getVersion());

			// This is the actual database update using a transaction
			SQLiteDatabase db = getWritableDatabase();
			// One transaction makes the row changes and the new version commit together or not at
			// all.
			db.beginTransaction();

			try {
				try {
					// Failures inside a single update are caught and logged in
					// processSingleDataUpdate, so they do not stop the loop or cause a rollback;
					// only an exception escaping that method does.
					for (DataUpdate update : response.getDataMigration().getUpdates()) {
						processSingleDataUpdate(update, db);
					}

					mCurrentVersion.setVersion(response.getDataMigration().getTargetVersion());
					versionDAO.update(mCurrentVersion);

					db.setTransactionSuccessful();

					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				// endTransaction commits when setTransactionSuccessful was reached and rolls back
				// otherwise, so the finally block runs in every case.
				db.endTransaction();
			}
		}

		if (response != null) {
			Utils.log("Migration finished, current version: " + mCurrentVersion.getVersion() + " last version: " + response.getDataMigration().getLastVersion());
		}

		return success;
	}

	/**
	 * Each entity class fills the ContentValues from the update's fields and supplies its table
	 * name. The update's type then chooses insert, update or delete on that table.
	 */
	private void processSingleDataUpdate(DataUpdate update, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		String tableName = null;

		// Entity types are matched case-sensitively against exact strings. An unknown type leaves
		// tableName null, and the update is skipped without error. A destroy is looked up too, so
		// that its row can be deleted; it may come without fields.
		if (update.getEntityFields() == null) {
			// Supplies an empty map so the fill calls below read from a map rather than null.
			update.setEntityFields(new HashMap<String, String>());
		}
		{
			if (update.getEntityType().equals("Contract")) {
				tableName = Contract.getTableName();
				Contract.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Current_form_match")) {
				tableName = CurrentFormMatch.getTableName();
				CurrentFormMatch.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Event")) {
				tableName = Event.getTableName();
				Event.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Goal")) {
				tableName = Goal.getTableName();
				Goal.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Hashtag")) {
				tableName = Hashtag.getTableName();
				Hashtag.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Head_to_head_match")) {
				tableName = HeadToHeadMatch.getTableName();
				HeadToHeadMatch.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Manager")) {
				tableName = Manager.getTableName();
				Manager.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Match")) {
				tableName = Match.getTableName();
				Match.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Match_fact")) {
				tableName = MatchFact.getTableName();
				MatchFact.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Match_player")) {
				tableName = MatchPlayer.getTableName();
				MatchPlayer.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Player")) {
				tableName = Player.getTableName();
				Player.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Referee")) {
				tableName = Referee.getTableName();
				Referee.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Round")) {
				tableName = Round.getTableName();
				Round.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Season")) {
				tableName = Season.getTableName();
				Season.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Season_player_statistic")) {
				tableName = SeasonPlayerStatistic.getTableName();
				SeasonPlayerStatistic.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Season_team_statistic")) {
				tableName = SeasonTeamStatistic.getTableName();
				SeasonTeamStatistic.fillContentValues(values, update);

			} 
			else if (update.getEntityType().equals("Stadium")) {
				tableName = Stadium.getTableName();
				Stadium.fillContentValues(values, update);

			}
			else if (update.getEntityType().equals("Team")) {
				tableName = Team.getTableName();
				Team.fillContentValues(values, update);

			} 
		}

		if (tableName != null) {
			try {
				// The server id is put into the values so it becomes the row id.
				// SQLiteDatabase.insert returns -1 on a conflict instead of throwing, so an id
				// that is already present leaves the old row unchanged.
				if (update.getType().equals("create")) {
					if (tableName.equals("seasons")) {
						Utils.log(tableName + " CREATE id " + update.getEntityId() + " name " +  update.getEntityFields());
					}

					values.put("id", update.getEntityId() + "");
					db.insert(tableName, null, values);

				} else if (update.getType().equals("modify") || update.getType().equals("update")) {
					if (tableName.equals("seasons")) {
						Utils.log(tableName + " MODIFY id " + update.getEntityId() + " name " +  update.getEntityFields());
					}

					db.update(tableName, values, "id=?", new String[] { update.getEntityId() + "" });

				} else if (update.getType().equals("destroy")) {
					if (tableName.equals("seasons")) {
						Utils.log(tableName + " DELETE id " + update.getEntityId() + " name " +  update.getEntityFields());
					}

					// A delete uses only the id; the filled values are not used.
					db.delete(tableName, "id=?", new String[] { update.getEntityId() + "" });
				}
			} catch (Exception e) {
				Utils.logException(e);
			}
		}

		// When a team update carries a badge url, download the new badge
		// into the badge cache
		if (tableName != null && values != null && tableName.equals(Team.getTableName())
				&& values.containsKey("emblem_url")) {
			String badgeUrl = (String) values.get("emblem_url");
			Utils.log("Migration", "New badge for team " + update.getEntityId() + ": " + badgeUrl);

			App app = (App) ctx.getApplicationContext();
			app.getTeamBadgeCache().downloadBadge(update.getEntityId(), badgeUrl);
		}
	}

	/**
	 * Takes the first season whose active column is 1 and refreshes its rounds once for the round
	 * filters. If none is active, null is returned and the query runs again on the next call. A
	 * season made active by a later update is only seen by a new instance.
	 */
	private Season getCurrentSeason() { // get the active season
		if (mCurrentSeason == null) {
			try {
				mCurrentSeason = seasonDAO.queryForFirst(
						seasonDAO
						.queryBuilder()
						.where()
						.eq("active", 1)
						.prepare());

				if ( mCurrentSeason != null ) {
					mCurrentSeason.getRounds().refreshCollection();
				}
			} catch (SQLException e) {
				Utils.logException(e);
			}
		}

		return mCurrentSeason;
	}

	public void refreshMatch(Match match) {
		// Reloads the match's columns by its id and then re-reads its goals collection; an
		// SQLException from the goals is only printed.
		matchDAO.refresh(match);
		try {
			match.getGoals().refreshCollection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateMatch(Match match) {
		// Writes every mapped column of the match back to its row, matched by id.
		matchDAO.update(match);
	}

	/**
	 * createIfNotExists leaves a goal whose id already exists unchanged, so repeated live-score
	 * lists do not duplicate rows.
	 */
	public void createGoals(List<Goal> liveScoreGoals) {
		for ( Goal goal : liveScoreGoals ) {
			goalDAO.createIfNotExists(goal);
		}
	}

	/**
	 * Rows flagged as deleted are left out; the rest are ordered by match time, earliest first,
	 * and the list is null on SQLException.
	 */
	public List<Goal> getMatchGoalsForTeam(Match match, Team team) {
		List<Goal> teamMatchGoals = null;

		try {
			teamMatchGoals = goalDAO.query(
					goalDAO.queryBuilder()
					.orderBy("match_time", true)
					.where()
					.eq("deleted", 0)
					.and()
					.eq("team_id", team.getId())
					.and()
					.eq("match_id", match.getId())
					.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return teamMatchGoals;
	}

	public void createMatchPlayer(MatchPlayer matchPlayer) {
		// Like createGoals, an existing id leaves the stored row unchanged.
		matchPlayerDAO.createIfNotExists(matchPlayer);
	}

	/**
	 * All players recorded for the match, both teams, in no set order.
	 */
	public List<MatchPlayer> getMatchPlayers(Match match) {
		List<MatchPlayer> matchPlayers = null;

		try {
			matchPlayers = matchPlayerDAO.query(
					matchPlayerDAO.queryBuilder().where()
					.eq("match_id", match.getId())
					.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return matchPlayers;
	}

	public List<MatchPlayer> getMatchPlayers(Match match, Team team) {
		List<MatchPlayer> matchPlayers = null;

		try {
			matchPlayers = matchPlayerDAO.query(
					matchPlayerDAO.queryBuilder().where()
					.eq("match_id", match.getId())
					.and()
					.eq("team_id", team.getId())
					.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return matchPlayers;
	}

	/**
	 * Same filter as the overload above, taking the match id directly so no Match object is
	 * needed.
	 */
	public List<MatchPlayer> getMatchPlayers(int matchId, Team team) {
		List<MatchPlayer> matchPlayers = null;

		try {
			matchPlayers = matchPlayerDAO.query(
					matchPlayerDAO.queryBuilder().where()
					.eq("match_id", matchId)
					.and()
					.eq("team_id", team.getId())
					.prepare());
		} catch (SQLException e) {
			Utils.logException(e);
		}

		return matchPlayers;
	}

	/**
	 * Every stored team, not only those in the active season, unlike getTeamsInCurrentSeason.
	 */
	public List<Team> getAllTeams() {
		return teamDAO.queryForAll();
	}
}
