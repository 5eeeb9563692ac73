/*
 * Runs match-related network calls on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a broadcast whose action is one of the constants below. Live
 * results and match status responses are written into stored Match rows through the app's
 * DataModel. The status path also merges goals and the last event, and stores lineups while none
 * are saved yet. Prediction calls post or fetch a user's prediction, and a send is always followed
 * by a fresh fetch of the prediction stats for the same match. Callers start the service with an
 * intent carrying one of the request actions and listen for the matching OK or ERROR action.
 */
package uk.co.cyterex.premierleague.services;

import android.app.IntentService;
import android.content.Intent;

import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.List;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.LiveMatchResponse;
import uk.co.cyterex.premierleague.model.api.MatchPredictionRequest;
import uk.co.cyterex.premierleague.model.api.MatchPredictionResponse;
import uk.co.cyterex.premierleague.model.api.MatchPredictionStatsResponse;
import uk.co.cyterex.premierleague.model.api.MatchStatusResponse;
import uk.co.cyterex.premierleague.model.api.TeamLineupsResponse;
import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Goal;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.MatchPlayer;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;

public class MatchStatusService extends IntentService {

    /**
     * Names are the canonical class name with the suffix appended directly, with no separator, for
     * example "uk.co.cyterex.premierleague.services.MatchStatusServiceINTENT_MATCH_STATUS".
     * Receivers must build filters from these constants, not from literal strings.
     */
    public static final String INTENT_MATCH_STATUS = MatchStatusService.class.getCanonicalName() + "INTENT_MATCH_STATUS";
    /**
     * Int extra key for the match id. It is read from the MATCH_STATUS request and echoed on both
     * result broadcasts, so receivers can tell which match the answer is for.
     */
    public static final String INTENT_MATCH_STATUS_ID = MatchStatusService.class.getCanonicalName() + "INTENT_MATCH_STATUS_ID";
    public static final String INTENT_MATCH_STATUS_OK = MatchStatusService.class.getCanonicalName() + "INTENT_MATCH_STATUS_OK";
    public static final String INTENT_MATCH_STATUS_ERROR = MatchStatusService.class.getCanonicalName() + "INTENT_MATCH_STATUS_ERROR";

    public static final String INTENT_LIVE_MATCHES = MatchStatusService.class.getCanonicalName() + "INTENT_LIVE_MATCHES";
    public static final String INTENT_LIVE_MATCHES_OK = MatchStatusService.class.getCanonicalName() + "INTENT_LIVE_MATCHES_OK";
    public static final String INTENT_LIVE_MATCHES_ERROR = MatchStatusService.class.getCanonicalName() + "INTENT_LIVE_MATCHES_ERROR";

    public static final String INTENT_SEND_MATCH_PREDICTION = MatchStatusService.class.getCanonicalName() + "INTENT_SEND_MATCH_PREDICTION";
    /**
     * Serializable extra key for the UserMatchPrediction to post. The match id for a send travels
     * under INTENT_GET_PREDICTION_PARAM instead.
     */
    public static final String INTENT_SEND_MATCH_PREDICTION_PARAM = MatchStatusService.class.getCanonicalName() + "INTENT_SEND_MATCH_PREDICTION_PARAM";
    public static final String INTENT_SEND_MATCH_PREDICTION_OK = MatchStatusService.class.getCanonicalName() + "INTENT_SEND_MATCH_PREDICTION_OK";
    public static final String INTENT_SEND_MATCH_PREDICTION_ERROR = MatchStatusService.class.getCanonicalName() + "INTENT_SEND_MATCH_PREDICTION_ERROR";

    public static final String INTENT_GET_PREDICTION = MatchStatusService.class.getCanonicalName() + "INTENT_GET_PREDICTION";
    /**
     * Used in both directions: as the int match id on GET_PREDICTION and SEND_MATCH_PREDICTION
     * requests, and as the stats response extra on the GET_PREDICTION_OK broadcast.
     */
    public static final String INTENT_GET_PREDICTION_PARAM = MatchStatusService.class.getCanonicalName() + "INTENT_GET_PREDICTION_PARAM";
    public static final String INTENT_GET_PREDICTION_OK = MatchStatusService.class.getCanonicalName() + "INTENT_GET_PREDICTION_OK";
    public static final String INTENT_GET_PREDICTION_ERROR = MatchStatusService.class.getCanonicalName() + "INTENT_GET_PREDICTION_ERROR";


    /**
     * The canonical class name is used as the worker thread's name.
     */
    public MatchStatusService() {
        super(MatchStatusService.class.getCanonicalName());
    }

    public MatchStatusService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action, or one not listed here, is dropped without any broadcast.
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(INTENT_MATCH_STATUS)) {
                getMatchStatus(intent);
            }
            else if (action.equals(INTENT_LIVE_MATCHES)) {
                getLiveMatches(intent);
            }
            else if (action.equals(INTENT_GET_PREDICTION)) {
                getPrediction(intent);
            }
            else if (action.equals(INTENT_SEND_MATCH_PREDICTION)) {
                // Both steps read the match id from INTENT_GET_PREDICTION_PARAM, so a send intent
                // must carry it under that key. The stats fetch runs whether or not the send
                // succeeded, so a send produces two broadcasts.
                updatePrediction(intent);
                getPrediction(intent);
            }
        }
    }

    private void getLiveMatches(Intent intent) {
        // A failed request or an unparsable body comes back as null and is reported as the error
        // broadcast.
        LiveMatchResponse response = fetch(Routes.getLiveMatches(), LiveMatchResponse.TYPE);
        if (response == null || response.live_results == null) {
            sendBroadcast(new Intent(INTENT_LIVE_MATCHES_ERROR));
            return;
        }
        // Results for matches not stored locally are skipped inside the update, and the OK
        // broadcast goes out even if no match changed.
        for (LiveMatchResponse.LiveResults liveResult : response.live_results) {
            updateMatchWithLiveResult(liveResult);
        }
        Intent responseIntent = new Intent();
        responseIntent.setAction(INTENT_LIVE_MATCHES_OK);
        sendBroadcast(responseIntent);
    }

    /**
     * GETs the url and reads the answer as the given type; null when the call or the JSON fails.
     */
    private <T> T fetch(String url, java.lang.reflect.Type type) {
        try {
            StringBuilder responseBuilder = new StringBuilder();
            HttpRequest request = HttpRequest.get(url);
            request.acceptJson();
            request.receive(responseBuilder);
            // Any exception from connecting, reading or parsing is caught below, so callers only
            // have to check for null.
            return GsonUtils.fromJson(responseBuilder.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateMatchWithLiveResult(LiveMatchResponse.LiveResults liveResult) {
        App app = (App) getApplication();
        DataModel dataModel = app.getDataModel();
        Match match = dataModel.getMatch(liveResult.match_id);
        // Ids the local database doesn't know are ignored, and nothing is created for them.
        if (match == null) return;
        
        // Period is copied unconditionally. Minutes, seconds and scores keep their stored values
        // when the live feed leaves them out.
        match.setPeriod(liveResult.period);
        if (liveResult.minutes != null) {
            match.setMinutes(liveResult.minutes);
        }

        if (liveResult.seconds != null) {
            match.setSeconds(liveResult.seconds);
        }

        if (liveResult.home_team != null) {
            match.setHomeTeamScore(liveResult.home_team.goals);
        }

        if (liveResult.away_team != null) {
            match.setAwayTeamScore(liveResult.away_team.goals);
        }
        // Each result is written as soon as it is applied rather than in one batch.
        dataModel.updateMatch(match);
    }

    private void getMatchStatus(Intent intent) {
        int match_id = intent.getIntExtra(INTENT_MATCH_STATUS_ID, -1);
        // A missing id returns without a broadcast, so a caller waiting on this match hears
        // nothing.
        if (match_id == -1) return;
        MatchStatusResponse response = fetch(Routes.getMatchStatus(match_id), MatchStatusResponse.TYPE);
        // The network call happens before the local lookup, so an unknown match still costs a
        // request and then reports an error.
        Match match = ((App) getApplication()).getDataModel().getMatch(match_id);
        Intent responseIntent = new Intent();
        // The id is attached before the outcome is known, so both OK and ERROR carry it.
        responseIntent.putExtra(INTENT_MATCH_STATUS_ID, match_id);
        if (response == null || response.match == null || match == null) {
            responseIntent.setAction(INTENT_MATCH_STATUS_ERROR);
        } else {
            updateMatchWithResponse(match, response.match);
            responseIntent.setAction(INTENT_MATCH_STATUS_OK);
        }
        sendBroadcast(responseIntent);
    }

    private void updateMatchWithResponse(Match match, MatchStatusResponse.Match matchStatusResponse) {

        match.setPeriod(matchStatusResponse.period);
        // The flag is stored as 1 or 0, and the same response flag decides below whether lineups
        // are fetched.
        match.setLineupspresent(matchStatusResponse.lineups_present? 1: 0);

        if (matchStatusResponse.minutes != null) {
            match.setMinutes(matchStatusResponse.minutes);
        }

        if (matchStatusResponse.seconds != null) {
            match.setSeconds(matchStatusResponse.seconds);
        }

        // A missing team block leaves all of that side's stored statistics and goals as they were.
        if (matchStatusResponse.home_team != null) {
            MatchStatusResponse.Match.Team matchStatusTeam = matchStatusResponse.home_team;
            match.setHomeTeamScore(matchStatusTeam.score);
            match.setHomeTeamPossession(matchStatusTeam.possession);
            match.setHomeTeamShotsOnTarget(matchStatusTeam.shots_on_target);
            match.setHomeTeamShotsOffTarget(matchStatusTeam.shots_off_target);
            match.setHomeTeamPasses(matchStatusTeam.passes);
            match.setHomeTeamAccuratePasses(matchStatusTeam.accurate_passes);
            match.setHomeTeamOffsides(matchStatusTeam.offsides);
            match.setHomeTeamCorners(matchStatusTeam.corners);
            match.setHomeTeamFouls(matchStatusTeam.fouls);
            match.setHomeTeamYellowCards(matchStatusTeam.yellow_cards);
            match.setHomeTeamRedCards(matchStatusTeam.red_cards);

            // Home and away both pass the match's single goals collection, so stored goals are
            // matched by id across both teams. The team argument only labels goals created here.
            updateGoalsList(match, match.getHomeTeam(getApplicationContext()), match.getGoals(), matchStatusTeam.goals);
        }

        if (matchStatusResponse.away_team != null) {
            MatchStatusResponse.Match.Team matchStatusTeam = matchStatusResponse.away_team;
            match.setAwayTeamScore(matchStatusTeam.score);
            match.setAwayTeamPossession(matchStatusTeam.possession);
            match.setAwayTeamShotsOnTarget(matchStatusTeam.shots_on_target);
            match.setAwayTeamShotsOffTarget(matchStatusTeam.shots_off_target);
            match.setAwayTeamPasses(matchStatusTeam.passes);
            match.setAwayTeamAccuratePasses(matchStatusTeam.accurate_passes);
            match.setAwayTeamOffsides(matchStatusTeam.offsides);
            match.setAwayTeamCorners(matchStatusTeam.corners);
            match.setAwayTeamFouls(matchStatusTeam.fouls);
            match.setAwayTeamYellowCards(matchStatusTeam.yellow_cards);
            match.setAwayTeamRedCards(matchStatusTeam.red_cards);

            updateGoalsList(match, match.getAwayTeam(getApplicationContext()), match.getGoals(), matchStatusTeam.goals);
        }

        DataModel dataModel = ((App) getApplication()).getDataModel();
        if (matchStatusResponse.last_event != null) {
            // A new last event is stored only if its id differs from the stored one.
            // createIfNotExists keeps a repeated id from being inserted twice.
            if (match.getLastEvent(null) == null || match.getLastEvent(this).getId() != matchStatusResponse.last_event.getId()) {
                matchStatusResponse.last_event.setMatch(match);
                dataModel.getRuntimeExceptionDao(Event.class).createIfNotExists(matchStatusResponse.last_event);
                match.setLastEvent(matchStatusResponse.last_event);
            }
        }
        
        // Get matchPlayers.
        if (match.getMatchPlayers().size() == 0 && matchStatusResponse.lineups_present) {
            // Lineups are fetched only while none are stored and the server says they exist. When
            // either side comes back empty, nothing is saved, so a later status call tries again.
            try {
                StringBuilder responseBuilder = new StringBuilder();
                HttpRequest request = HttpRequest.get(Routes.getMatchPlayers(match));
                request.acceptJson();
                request.receive(responseBuilder);
                TeamLineupsResponse response = GsonUtils.fromJson(responseBuilder.toString(), TeamLineupsResponse.TYPE);
                if (response != null && response.match_players != null) {
                    TeamLineupsResponse.MatchPlayers matchPlayers = response.match_players;
                    if (matchPlayers.home_team != null && matchPlayers.home_team.size() > 0
                            && matchPlayers.away_team != null && matchPlayers.away_team.size() > 0) {
                        updateMatchPlayers(match, match.getHomeTeam(getApplication()),matchPlayers.home_team);
                        updateMatchPlayers(match, match.getAwayTeam(getApplication()), matchPlayers.away_team);
                    }
                }
            }
            catch (Exception e) {
                // A lineup failure is only logged, so the statistics gathered above are still
                // saved below.
                e.printStackTrace();
            }
        }
        // This single write persists every setter applied above, including the last event
        // reference.
        dataModel.updateMatch(match);
    }

    private void updateMatchPlayers(Match match, Team team, List<TeamLineupsResponse.MatchPlayers.MatchPlayer> apiPlayers) {
        DataModel dataModel = ((App) getApplication()).getDataModel();

        // Each API entry becomes a new MatchPlayer that uses the API's id and is linked to this
        // match and team. Its player is looked up by player_id in the local data.
        for (TeamLineupsResponse.MatchPlayers.MatchPlayer apiPlayer : apiPlayers) {
            MatchPlayer matchPlayer = new MatchPlayer();
            matchPlayer.setId(apiPlayer.id);
            matchPlayer.setMatch(match);
            matchPlayer.setTeam(team);
            matchPlayer.setPlayer(dataModel.getPlayer(apiPlayer.player_id));
            matchPlayer.setNumber(apiPlayer.number);
            matchPlayer.setPosition(apiPlayer.position);
            matchPlayer.setPositionDetailed(apiPlayer.position_detailed);
            dataModel.createMatchPlayer(matchPlayer);
        }
    }

    /**
     * A null or empty incoming list leaves stored goals untouched. Incoming goals are matched to
     * stored ones by id. For example, if stored ids are {7} and incoming ids are {7, 9}, goal 7 is
     * refreshed and saved, and goal 9 is created with this team.
     */
    private void updateGoalsList(Match match, Team team, ForeignCollection<Goal> goalsCollection, List<MatchStatusResponse.Match.Goal> newGoals) {
        if (newGoals == null || newGoals.size() <= 0)
            return;

        // New goals are collected and written in one createGoals call, while matched goals are
        // updated one at a time inside the loop.
        List<Goal> goalsToAdd = new ArrayList<>();
        List<Goal> currentGoals;
        // A null collection is treated as no stored goals, so every incoming goal is created.
        if (goalsCollection == null) {
            currentGoals = new ArrayList<>();
        }
        else {
            // Copying into a list lets the nested loop walk the stored goals once per incoming
            // goal without iterating the foreign collection itself each time.
            currentGoals = new ArrayList<>(goalsCollection);
        }

        // Stored goals missing from the incoming list are never removed here. Removal only shows
        // up through each goal's deleted flag.
        for (MatchStatusResponse.Match.Goal newGoal: newGoals) {
            boolean found = false;
            for (Goal currentGoal: currentGoals) {
                // The first stored goal with the same id is taken and the search stops.
                if (currentGoal.getId() == newGoal.id) {
                    updateGoalWithNewData(currentGoal, newGoal);
                    ((App) getApplication()).getDataModel().getRuntimeExceptionDao(Goal.class).update(currentGoal);
                    found = true;
                    break;
                }
            }

            if (!found) {
                Goal goal = new Goal();
                goal.setId(newGoal.id);
                // Team is set only for new goals, so a matched goal keeps the team it was stored
                // with.
                goal.setTeam(team);
                goal.setMatch(match);
                updateGoalWithNewData(goal, newGoal);
                goalsToAdd.add(goal);
            }
        }
        
        if (goalsToAdd.size() > 0) {
            DataModel dataModel = ((App) getApplication()).getDataModel();
            dataModel.createGoals(goalsToAdd);
        }
    }

    private void updateGoalWithNewData(Goal goal, MatchStatusResponse.Match.Goal newGoal) {

        // Each field is assigned only when it differs, and a stored null always takes the incoming
        // value.
        if (goal.getMatchTime() == null || !goal.getMatchTime().equals(newGoal.match_time))
            goal.setMatchTime(newGoal.match_time);

        if (goal.getType() == null || !goal.getType().equals(newGoal.type))
            goal.setType(newGoal.type);

        // Only deleted == 1 counts as deleted; 0 or any other number clears the flag.
        if (goal.isDeleted() != (newGoal.deleted == 1))
            goal.setDeleted(newGoal.deleted == 1);

        Player player = goal.getPlayer(null);
        // The player lookup runs only when no player is stored or its id differs from player_id.
        // For example, stored 12 and incoming 15 loads player 15.
        if ((player == null || player.getId() != newGoal.player_id)) {
            DataModel dataModel = ((App) getApplication()).getDataModel();
            goal.setPlayer(dataModel.getPlayer(newGoal.player_id));
        }

    }

    private void getPrediction(Intent intent) {
        // Without the extra the id is -1, and that value is still passed to the route.
        int matchId = intent.getIntExtra(INTENT_GET_PREDICTION_PARAM, -1);
        MatchPredictionStatsResponse response = fetch(Routes.getMatchPredictions(matchId), MatchPredictionStatsResponse.TYPE);
        Intent responseIntent = new Intent();
        if (response == null) {
            responseIntent.setAction(INTENT_GET_PREDICTION_ERROR);
        } else {
            responseIntent.setAction(INTENT_GET_PREDICTION_OK);
            // The parsed stats object travels back under the same key the request used for the
            // match id.
            responseIntent.putExtra(INTENT_GET_PREDICTION_PARAM, response);
        }
        sendBroadcast(responseIntent);
    }

    /**
     * Sends the user's prediction; once the server has saved it, it is kept in the user model.
     */
    private void updatePrediction(Intent intent) {
        // The match id comes from the GET_PREDICTION key, the same one getPrediction reads right
        // after this call.
        int matchId = intent.getIntExtra(INTENT_GET_PREDICTION_PARAM, -1);
        UserModel.UserMatchPrediction prediction = (UserModel.UserMatchPrediction) intent.getSerializableExtra(INTENT_SEND_MATCH_PREDICTION_PARAM);
        UserModel userModel = ((App) getApplication()).getUserModel();
        MatchPredictionResponse response = null;
        try {
            HttpRequest request = HttpRequest.post(Routes.sendMatchPrediction(userModel.getLogin(), matchId));
            request.acceptJson();
            request.contentType(HttpRequest.CONTENT_TYPE_JSON);
            // The prediction is wrapped in a MatchPredictionRequest and sent as the JSON body to a
            // route built from the user's login and the match id.
            request.send(GsonUtils.toJson(new MatchPredictionRequest(prediction)));
            StringBuilder responseBuilder = new StringBuilder();
            request.receive(responseBuilder);
            response = GsonUtils.fromJson(responseBuilder.toString(), MatchPredictionResponse.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent responseIntent = new Intent();
        // The local copy changes only when the server's saved field is the exact string "true". A
        // failed call, a missing prediction block or any other value leaves the user model
        // untouched.
        if (response != null && response.prediction != null && "true".equals(response.prediction.saved)) {
            userModel.setMatchPrediction(matchId, prediction);
            responseIntent.setAction(INTENT_SEND_MATCH_PREDICTION_OK);
        } else {
            responseIntent.setAction(INTENT_SEND_MATCH_PREDICTION_ERROR);
        }
        // Neither result broadcast carries the match id.
        sendBroadcast(responseIntent);
    }
}
