/*
 * One shared Gson with default settings turns the app's request objects into JSON and parses
 * responses. A parse failure comes back as null instead of an exception, so callers check for
 * null.
 */
package uk.co.cyterex.premierleague.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON of the server's requests and responses. Field names are the Java field names.
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so this single instance serves the service threads and the
     * UI alike.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Returns null for input that is not JSON of the given type.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
