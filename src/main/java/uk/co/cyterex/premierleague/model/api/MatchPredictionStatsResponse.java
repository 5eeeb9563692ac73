/*
 * Counts how many predictions favour a home win, an away win or a draw. Both classes are
 * Serializable with fixed ids, so the whole object can be stored or passed as one.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class MatchPredictionStatsResponse implements Serializable {
    private static final long serialVersionUID = 5420785846394522057L;
    public static final Type TYPE = new TypeToken<MatchPredictionStatsResponse>() {
    }.getType();

    public Predictions predictions;

    public static class Predictions implements Serializable {

        private static final long serialVersionUID = 790753744844671853L;

        public int home_team_wins_amount;
        public int away_team_wins_amount;
        public int draws_amount;
    }
}
