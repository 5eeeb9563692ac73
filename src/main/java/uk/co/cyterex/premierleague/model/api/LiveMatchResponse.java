/*
 * Lists live results, one LiveResults per match with each team's goals and id, plus period and
 * clock; TYPE is its Gson type token.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LiveMatchResponse {
    public static final Type TYPE = new TypeToken<LiveMatchResponse>() {
    }.getType();

    public List<LiveResults> live_results;

    public static class LiveResults {
        public TeamResult away_team;
        public TeamResult home_team;
        public int match_id;
        /**
         * Integer rather than int, so these can stay null when no value is given.
         */
        public Integer minutes;
        public String period;
        public Integer seconds;

        public class TeamResult {
            public int goals;
            public int team_id;
        }
    }
}
