/*
 * Request body carrying a predicted score for one match.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import uk.co.cyterex.premierleague.model.UserModel;

public class MatchPredictionRequest {

    public static final Type TYPE = new TypeToken<MatchPredictionRequest>() {
    }.getType();

    public Prediction prediction;

    /**
     * Copies only the two predicted scores into a new Prediction; no match id goes into this body.
     */
    public MatchPredictionRequest(UserModel.UserMatchPrediction sendPrediction) {
        prediction = new Prediction();
        prediction.home_team_score = sendPrediction.predicted_home_team_score;
        prediction.away_team_score = sendPrediction.predicted_away_team_score;
    }

    public static class Prediction {

        public int home_team_score;
        public int away_team_score;
    }
}
