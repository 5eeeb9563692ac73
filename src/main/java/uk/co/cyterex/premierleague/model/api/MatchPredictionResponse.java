/*
 * Reply to a prediction save; saved arrives as a String rather than a boolean.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MatchPredictionResponse {

    public static final Type TYPE = new TypeToken<MatchPredictionResponse>() {
    }.getType();

    public Status prediction;

    public static class Status {
        public String saved;
    }
}
