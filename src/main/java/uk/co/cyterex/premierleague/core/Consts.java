/*
 * Groups settings shared across the app: an activity request code, preference and Twitter storage
 * keys, broadcast actions, directory and cache sizes, and a badge version.
 */
package uk.co.cyterex.premierleague.core;

public class Consts {
    public static final boolean production = true;

    public static final int RESULT_TWITTER_AUTH = 1000;

    // keys for preferences etc.
    public final static String PREFERENCES_API_USER = "prefs_api_user";

    public final static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public final static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public final static String TWITTER_AVATAR_FILE = "twitterAvatarFile";
    public final static String TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
    public final static String TWITTER_ACCESS_TOKEN_TOKEN = "twitterAccessTokenToken";
    public final static String TWITTER_LOGIN_CALLBACK_URL = "twitter-football-client";
    public final static String BPL_DEFAULT_HASHTAG = "#BPL";

    /**
     * Actions that FootballActivity registers its receiver for while it is resumed; both are named
     * after MigrateService outcomes.
     */
    public static final String[] FOOTBALL_INTENTS = new String[]{
            "uk.co.cyterex.premierleague.services.MigrateService.NEW_DATA",
            "uk.co.cyterex.premierleague.services.MigrateService.NO_NEW_DATA"};

    // settings
    public final static String PREFERENCES_NAME = "premierleague2prefs";

    // directories
    public static final String APP_DIR = "BarclaysFootballApp";

    // cache
    public static final int MEMORY_IMAGECACHE_SIZE = 6 * 1024 * 1024; // 6MB
    public static final int MEMORY_IMAGECACHE_SIZE_SMALL = 2 * 1024 * 1024; // 2MB
    /**
     * App reads this once in createImageCache, so a change made after startup does not resize the
     * running disk cache.
     */
    public static int DISK_IMAGECACHE_SIZE = 10 * 1024 * 1024; // 10MB
    public static final int BADGE_VERSION = 4;

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Team id that means no team was chosen.
     */
    public static final int NO_TEAM_SELECTED_ID = -1;

}
