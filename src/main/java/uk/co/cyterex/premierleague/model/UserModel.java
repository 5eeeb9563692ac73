/*
 * Holds the local state of one device user and persists it as a single Gson JSON string in private
 * SharedPreferences. That state covers the Twitter identity, the followed team, per-tweet and
 * per-user Twitter flags, and match predictions. The Context constructors open the preferences and
 * read the login from ANDROID_ID, then restoreState copies every saved field back in through the
 * setters; saveState copies the same fields into a detached instance and writes it out. Profile
 * setters clear the sync-with-server flag, while the map helpers change only the in-memory maps,
 * so callers must call saveState to keep them, except setMatchPrediction, which saves at once.
 */
package uk.co.cyterex.premierleague.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.statics.Match;

public class UserModel {
    // //////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////

    /**
     * Reference to {@see Type} instance describing the persisted {@see UserModel} state
     */
    private final static Type TYPE = new TypeToken<UserModel>() {
    }.getType();

    /**
     * Preference key holding the JSON; it lives in a preferences file that is also named after the
     * canonical class name, opened in both Context constructors.
     */
    private final static String STATE = UserModel.class.getCanonicalName() + ".State";

    // //////////////////////////////////////////////////////////////////////
    // Attributes
    // //////////////////////////////////////////////////////////////////////
    private String mLogin;

    /**
     * Null in instances built by the private constructor, as is mSharedPreferences; Gson by
     * default omits null fields, so the detached copy in saveState writes no context or
     * preferences.
     */
    private Context mCtx = null;

    private SharedPreferences mSharedPreferences = null;

    private boolean mWizardFinished = false;

    /**
     * Cleared by each setter of the Twitter identity, followed team, notification settings and GCM
     * id; restoreState and saveState copy this flag after those setters so the stored value
     * survives.
     */
    private boolean mSyncWithServer = false;

    /**
     * id
     */
    private Long mTwitterId = null;
    /**
     * username
     */
    private String mTwitterUserName = null;
    /**
     * screenname
     */
    private String mTwitterScreenName = null;
    /**
     * avatar url
     */
    private String mTwitterAvatarUrl = null;

    /**
     * A null team makes isEmpty return true.
     */
    private Integer mFollowedTeamId = null;

    private List<TeamNotification> mTeamNotificationSettings = null;

    private String mGcmNotificationId = null;

    /**
     * The getter maps null to 0, so after one save and restore a null version is stored as 0
     * rather than 9.
     */
    private Integer mCurrentAppVersion = 9;

    /**
     * userId, isFollowed
     */
    private Map<Long, Boolean> mTwitterFollowers = new HashMap<Long, Boolean>();

    /**
     * tweetId, retweetedStatusId
     */
    private Map<Long, Long> mTwitterRetweets = new HashMap<Long, Long>();

    /**
     * tweetId, isFaved
     */
    private Map<Long, Boolean> mTwitterFavorites = new HashMap<Long, Boolean>();

    /**
     * userBlocked
     */
    private Map<Long, Boolean> mTwitterBlockList = new HashMap<Long, Boolean>();

    /**
     * Keyed by match id; getPredictionText looks entries up by Match.getId().
     */
    private Map<Integer, UserMatchPrediction> mMatchPredictions = new HashMap<Integer, UserMatchPrediction>();

    // //////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////
    @SuppressWarnings("unused")
    private UserModel() {
        // Leaves mCtx, mSharedPreferences and mLogin null, so an instance made this way can carry
        // data for Gson but cannot save or restore itself; saveState uses it for that copy.
        super();
    }

    public UserModel(Context ctx) {
        super();
        mCtx = ctx;
        // The preferences must be open before restoreState runs, since it reads the saved JSON
        // from them.
        mSharedPreferences = mCtx.getSharedPreferences(UserModel.class.getCanonicalName(),
                Context.MODE_PRIVATE);
        // The login is not written by saveState; each construction reads it again from the
        // device's ANDROID_ID.
        mLogin = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        restoreState();
    }

    /**
     * Reads the saved state only when restore is true; otherwise callers get defaults until
     * saveState overwrites the stored state.
     */
    public UserModel(Context ctx, boolean restore) {
        super();
        mCtx = ctx;
        mSharedPreferences = mCtx.getSharedPreferences(UserModel.class.getCanonicalName(),
                Context.MODE_PRIVATE);
        mLogin = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (restore) {
            restoreState();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Methods
    // //////////////////////////////////////////////////////////////////////
    public boolean isEmpty() {
        // Only the followed team decides emptiness; Twitter data and predictions do not count.
        return getFollowedTeamId() == null;
    }

    public int getCurrentAppVersion() {
        return (mCurrentAppVersion != null ? mCurrentAppVersion.intValue() : 0);
    }

    public void setCurrentAppVersion(Integer mCurrentAppVersion) {
        this.mCurrentAppVersion = mCurrentAppVersion;
    }

    public boolean isSyncWithServer() {
        return mSyncWithServer;
    }

    public void setSyncWithServer(boolean mSyncWithServer) {
        this.mSyncWithServer = mSyncWithServer;
    }

    public void saveState() {
        final Gson gson = new GsonBuilder().create();
        // A fresh instance holds only the copied fields, so Gson does not see this instance's
        // context, preferences or login.
        final UserModel model = new UserModel();
        model.setTwitterId(getTwitterId());
        model.setTwitterUserName(getTwitterUserName());
        model.setTwitterScreenName(getTwitterScreenName());
        model.setTwitterAvatarUrl(getTwitterAvatarUrl());
        model.setFollowedTeamId(getFollowedTeamId());
        model.setTeamNotificationSettings(getTeamNotificationSettings());
        model.setGcmNotificationId(getGcmNotificationId());
        model.setTwitterFollowers(getTwitterFollowers());
        model.setTwitterRetweets(getTwitterRetweets());
        model.setTwitterFavorites(getTwitterFavorites());
        model.setTwitterBlockList(getTwitterBlockList());
        model.setMatchPredictions(getMatchPredictions());
        model.setWizardFinished(isWizardFinished());
        // Must stay after the setters above, each of which sets the copy's sync flag to false;
        // moved earlier, the saved flag would always be false.
        model.setSyncWithServer(isSyncWithServer());
        model.setCurrentAppVersion(getCurrentAppVersion());
        final String stateJson = gson.toJson(model, UserModel.TYPE);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(UserModel.STATE, stateJson);
        // commit writes synchronously on the calling thread, and its success result is not
        // checked.
        editor.commit();
    }

    private void restoreState() {
        // With nothing saved yet, all fields keep their initial values, e.g. version 9 and empty
        // maps.
        final String savedStateJson = mSharedPreferences.getString(UserModel.STATE, null);
        if (savedStateJson != null) {
            final Gson gson = new GsonBuilder().create();
            final UserModel savedStateModel = gson.fromJson(savedStateJson, UserModel.TYPE);
            // Guards against fromJson returning null, as Gson does for empty input.
            if (savedStateModel != null) {
                setTwitterId(savedStateModel.getTwitterId());
                setTwitterUserName(savedStateModel.getTwitterUserName());
                setTwitterScreenName(savedStateModel.getTwitterScreenName());
                setTwitterAvatarUrl(savedStateModel.getTwitterAvatarUrl());
                setFollowedTeamId(savedStateModel.getFollowedTeamId());
                setTeamNotificationSettings(savedStateModel.getTeamNotificationSettings());
                setGcmNotificationId(savedStateModel.getGcmNotificationId());
                // Maps are replaced by the deserialized ones, not merged; restoreState runs only
                // from the constructors, before any caller can add entries.
                setTwitterFollowers(savedStateModel.getTwitterFollowers());
                setTwitterRetweets(savedStateModel.getTwitterRetweets());
                setTwitterFavorites(savedStateModel.getTwitterFavorites());
                setTwitterBlockList(savedStateModel.getTwitterBlockList());
                setMatchPredictions(savedStateModel.getMatchPredictions());
                setWizardFinished(savedStateModel.isWizardFinished());
                // Applied after the setters above have reset the flag, so the restored value wins.
                setSyncWithServer(savedStateModel.isSyncWithServer());
                setCurrentAppVersion(savedStateModel.getCurrentAppVersion());
            }
        }
    }

    public Long getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(Long twitterId) {
        this.mTwitterId = twitterId;
        // Any change to the Twitter id marks the user as not synced; the name, avatar, team,
        // notification and GCM setters below do the same.
        setSyncWithServer(false);
    }

    public String getTwitterUserName() {
        return mTwitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.mTwitterUserName = twitterUserName;
        setSyncWithServer(false);
    }

    public String getTwitterScreenName() {
        return mTwitterScreenName;
    }

    public void setTwitterScreenName(String twitterScreenName) {
        this.mTwitterScreenName = twitterScreenName;
        setSyncWithServer(false);
    }

    public String getTwitterAvatarUrl() {
        return mTwitterAvatarUrl;
    }

    public void setTwitterAvatarUrl(String twitterAvatarUrl) {
        this.mTwitterAvatarUrl = twitterAvatarUrl;
        setSyncWithServer(false);
    }

    public Integer getFollowedTeamId() {
        return mFollowedTeamId;
    }

    public void setFollowedTeamId(Integer teamId) {
        mFollowedTeamId = teamId;
        setSyncWithServer(false);
    }

    public List<TeamNotification> getTeamNotificationSettings() {
        return mTeamNotificationSettings;
    }

    public void setTeamNotificationSettings(List<TeamNotification> teamNotifications) {
        mTeamNotificationSettings = teamNotifications;
        setSyncWithServer(false);
    }

    public String getGcmNotificationId() {
        return mGcmNotificationId;
    }

    public void setGcmNotificationId(String gcmNotificationId) {
        mGcmNotificationId = gcmNotificationId;
        setSyncWithServer(false);
    }

    /**
     * Package-private and returns the live map, so changes made through it alter this model's
     * state; the private setter is used only by saveState and restoreState.
     */
    Map<Long, Boolean> getTwitterFollowers() {
        return mTwitterFollowers;
    }

    private void setTwitterFollowers(final Map<Long, Boolean> mTwitterFollowers) {
        this.mTwitterFollowers = mTwitterFollowers;
    }

    public boolean isTwitterUserFollowed(long userId) {
        // False both when the user id is absent and when it is stored as false.
        return mTwitterFollowers.containsKey(userId) && mTwitterFollowers.get(userId).booleanValue();
    }

    public void setTwitterUserFollowed(Long userId, Boolean isFollowed) {
        // Unlike the favorite and block helpers, unfollowing stores false instead of removing the
        // key, so this map keeps both states.
        mTwitterFollowers.put(userId, isFollowed);
    }

    private Map<Long, Long> getTwitterRetweets() {
        return mTwitterRetweets;
    }

    private void setTwitterRetweets(final Map<Long, Long> mTwitterRetweets) {
        this.mTwitterRetweets = mTwitterRetweets;
    }

    public Long getRetweetedStatusId(long tweetId) {
        // Returns null when no retweet is recorded for the tweet, e.g. after setTweetUnretweeted
        // removed it.
        return mTwitterRetweets.containsKey(tweetId) ? mTwitterRetweets.get(tweetId) : null;
    }

    public void setTweetRetweeted(Long tweetId, Long retweetedStatusId) {
        mTwitterRetweets.put(tweetId, retweetedStatusId);
    }

    public void setTweetUnretweeted(Long tweetId) {
        mTwitterRetweets.remove(tweetId);
    }

    private Map<Long, Boolean> getTwitterFavorites() {
        return mTwitterFavorites;
    }

    private void setTwitterFavorites(final Map<Long, Boolean> mTwitterFavedIds) {
        this.mTwitterFavorites = mTwitterFavedIds;
    }

    public boolean isTwitterFaved(long tweetId) {
        return mTwitterFavorites.containsKey(tweetId) && mTwitterFavorites.get(tweetId).booleanValue();
    }

    public void setTwitterFaved(Long tweetId) {
        // setTwitterFaved stores true and setTwitterUnfaved removes the key, so these helpers
        // never write false into this map.
        mTwitterFavorites.put(tweetId, true);
    }

    public void setTwitterUnfaved(Long tweetId) {
        mTwitterFavorites.remove(tweetId);
    }

    /**
     * Same check as isTwitterFaved, but takes a boxed id.
     */
    public boolean isTweetFaved(Long statusId) {
        return mTwitterFavorites.containsKey(statusId) && mTwitterFavorites.get(statusId).booleanValue();
    }

    public Map<Long, Boolean> getTwitterBlockList() {
        return mTwitterBlockList;
    }

    private void setTwitterBlockList(final Map<Long, Boolean> blocked) {
        this.mTwitterBlockList = blocked;
    }

    public void setTwitterUserBlocked(Long userId) {
        mTwitterBlockList.put(userId, true);
    }

    public void setTwitterUserUnblocked(Long userId) {
        mTwitterBlockList.remove(userId);
    }

    public boolean isTwitterUserBlocked(Long userId) {
        return mTwitterBlockList.containsKey(userId) && mTwitterBlockList.get(userId).booleanValue();
    }

    /**
     * Fields are assigned directly rather than through the setters, so the sync flag is left as it
     * was; nothing is saved until saveState runs.
     */
    public void clearTwitterData() {
        mTwitterId = null;
        mTwitterUserName = null;
        mTwitterScreenName = null;
        mTwitterAvatarUrl = null;
        mTwitterFollowers.clear();
        mTwitterRetweets.clear();
        mTwitterFavorites.clear();
        mTwitterBlockList.clear();
    }

    public Map<Integer, UserMatchPrediction> getMatchPredictions() {
        return mMatchPredictions;
    }

    public void setMatchPredictions(Map<Integer, UserMatchPrediction> matchPredictions) {
        // Stores the given map itself; later put calls through setMatchPrediction write into it.
        mMatchPredictions = matchPredictions;
    }

    public UserMatchPrediction getMatchPrediction(int matchId) {
        return mMatchPredictions.get(matchId);
    }

    public void setMatchPrediction(int matchId, UserMatchPrediction matchPrediction) {
        mMatchPredictions.put(matchId, matchPrediction);
        // Unlike the other map helpers, this one writes the whole model at once, so every
        // prediction triggers a full JSON write.
        saveState(); // persist the whole state right away
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPredictionText(Context ctx, Match match) {
        // match.getId() must be the same id used as the key in setMatchPrediction.
        UserMatchPrediction prediction = getMatchPrediction(match.getId());
        String predictionText;
        if (prediction == null) {
            predictionText = null;
        } else {
            // Equal scores, e.g. 1-1, use the draw format with both scores and no team name.
            if (prediction.predicted_away_team_score == prediction.predicted_home_team_score) {
                String formatString = ctx.getString(R.string.match_prediction_draw_value);
                predictionText = String.format(formatString,
                        prediction.predicted_home_team_score,
                        prediction.predicted_away_team_score);
            } else {
                String formatString = ctx.getString(R.string.match_prediction_value);
                // The team with the higher predicted score is named: 2-1 picks the home team's
                // short name, 0-3 the away team's.
                boolean homeTeamBet = prediction.predicted_away_team_score < prediction.predicted_home_team_score;
                predictionText = String.format(formatString,
                        prediction.predicted_home_team_score,
                        prediction.predicted_away_team_score,
                        homeTeamBet ?
                                match.getHomeTeam(ctx).getShortName() :
                                match.getAwayTeam(ctx).getShortName()
                );
            }
        }
        // Null when no prediction exists for the match.
        return predictionText;
    }

    public boolean isWizardFinished() {
        return mWizardFinished;
    }

    public void setWizardFinished(boolean mWizardFinished) {
        this.mWizardFinished = mWizardFinished;
    }

    /**
     * Plain public fields read directly by getPredictionText; its matchId is separate from the map
     * key, and nothing here keeps the two equal.
     */
    public static class UserMatchPrediction implements Serializable {
        private static final long serialVersionUID = -5456024062063327966L;

        public int matchId;

        public int predicted_home_team_score;

        public int predicted_away_team_score;
    }
}
