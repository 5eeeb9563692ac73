/*
 * Snapshot of one match as deserialised through TYPE: both teams' stats and goals, date, period,
 * clock, status, round, stadium and its last Event.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.cyterex.premierleague.model.statics.Event;

public class MatchStatusResponse {
    public static final Type TYPE = new TypeToken<MatchStatusResponse>() {
    }.getType();


    public Match match;

    public static class Match {

        /**
         * One goal record with its scorer, team and match time; deleted is a plain int flag.
         */
        public static class Goal {
            public int deleted;
            public int id;
            public String match_time;
            public int player_id;
            public String type;
            public int team_id;


        }

        /**
         * Per-team totals; score is held beside the goals list and is not derived from it here.
         */
        public static class Team {
            public int accurate_passes;
            public int corners;
            public List<Goal> goals;
            public int fouls;
            public int id;
            public int offsides;
            public int passes;
            public int possession;
            public int red_cards;
            public int score;
            public int shots_off_target;
            public int shots_on_target;
            public int yellow_cards;
        }

        public Team away_team;
        public long date;
        public Team home_team;
        public int id;
        public Event last_event;
        public boolean lineups_present;
        public String period;
        /**
         * Integer, unlike the other counters, so minutes and seconds can be null when no clock
         * value is given.
         */
        public Integer minutes;
        public int round_id;
        public Integer seconds;
        public int stadium_id;
        public String status;
    }

}
