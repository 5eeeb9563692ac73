/*
 * Carries both teams' lineups for a match as lists of MatchPlayer, each with its own id, number,
 * player id and positions; TYPE is the Gson type token.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TeamLineupsResponse {

    public static final Type TYPE = new TypeToken<TeamLineupsResponse>() {
    }.getType();

    public MatchPlayers match_players;

    public static class MatchPlayers {

        public List<MatchPlayer> away_team;
        public List<MatchPlayer> home_team;

        public static class MatchPlayer {
            public int id;
            public int number;
            public int player_id;
            public String position;
            public String position_detailed;
        }
    }
}
