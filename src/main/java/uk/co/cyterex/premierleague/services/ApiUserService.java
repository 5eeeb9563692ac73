/*
 * IntentService that handles one action per intent on its worker thread, one intent at a time. It
 * creates or updates the user on the server, finishes the Twitter login, and runs follow, retweet,
 * favourite, block and profile lookups through the App's TwitterWrapper. State changes are written
 * to the shared UserModel and persisted with saveState before the broadcast goes out, so a
 * receiver that reads UserModel sees them. sendUser is shared by create, update and login.
 */
package uk.co.cyterex.premierleague.services;

import android.app.IntentService;
import android.content.Intent;

import twitter4j.User;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.TwitterWrapper;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.ApiUser;
import uk.co.cyterex.premierleague.model.api.CreateUserRequest;
import uk.co.cyterex.premierleague.model.api.CreateUserResponse;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.Utils;

/**
 * Sends the user to the server and runs the Twitter actions of the signed-in user. Like
 * MatchStatusService, every outcome is reported through a broadcast whose action is the canonical
 * class name with the suffix appended. The Twitter *_OK broadcasts carry the id they were asked
 * about and are sent whether or not the call succeeded, so the screens redraw from UserModel,
 * which changes only on success.
 */
public class ApiUserService extends IntentService {

    /**
     * Actions and extra keys are this name followed directly by the suffix, with no separator,
     * e.g. the canonical name ending in "ApiUserServiceINTENT_LOGIN".
     */
    private static final String NAME = ApiUserService.class.getCanonicalName();

    public static final String INTENT_CREATE_USER = NAME + "INTENT_CREATE_USER";
    public static final String INTENT_CREATE_USER_OK = NAME + "INTENT_CREATE_USER_OK";
    public static final String INTENT_CREATE_USER_ERROR = NAME + "INTENT_CREATE_USER_ERROR";
    public static final String INTENT_UPDATE_USER = NAME + "INTENT_UPDATE_USER";
    public static final String INTENT_LOGIN = NAME + "INTENT_LOGIN";
    public static final String INTENT_LOGIN_OK = NAME + "INTENT_LOGIN_OK";
    public static final String INTENT_LOGIN_ERROR = NAME + "INTENT_LOGIN_ERROR";
    public static final String INTENT_GET_PROFILE_OK = NAME + "INTENT_GET_PROFILE_OK";
    public static final String INTENT_GET_PROFILE_ERROR = NAME + "INTENT_GET_PROFILE_ERROR";

    public static final String INTENT_TWITTER_FOLLOW = NAME + "INTENT_TWITTER_FOLLOW";
    public static final String INTENT_TWITTER_UNFOLLOW = NAME + "INTENT_TWITTER_UNFOLLOW";
    /**
     * Each *_PARAM constant serves as the extra key both in the request intent and in the matching
     * *_OK broadcast.
     */
    public static final String INTENT_TWITTER_FOLLOW_PARAM = NAME + "INTENT_TWITTER_FOLLOW_PARAM";
    public static final String INTENT_TWITTER_FOLLOW_OK = NAME + "INTENT_TWITTER_FOLLOW_OK";
    public static final String INTENT_TWITTER_RETWEET = NAME + "INTENT_TWITTER_RETWEET";
    public static final String INTENT_TWITTER_UNRETWEET = NAME + "INTENT_TWITTER_UNRETWEET";
    public static final String INTENT_TWITTER_RETWEET_PARAM = NAME + "INTENT_TWITTER_RETWEET_PARAM";
    public static final String INTENT_TWITTER_RETWEET_OK = NAME + "INTENT_TWITTER_RETWEET_OK";
    public static final String INTENT_TWITTER_FAV = NAME + "INTENT_TWITTER_FAV";
    public static final String INTENT_TWITTER_UNFAV = NAME + "INTENT_TWITTER_UNFAV";
    public static final String INTENT_TWITTER_FAV_PARAM = NAME + "INTENT_TWITTER_FAV_PARAM";
    public static final String INTENT_TWITTER_FAV_OK = NAME + "INTENT_TWITTER_FAV_OK";
    public static final String INTENT_TWITTER_BLOCK = NAME + "INTENT_TWITTER_BLOCK";
    public static final String INTENT_TWITTER_UNBLOCK = NAME + "INTENT_TWITTER_UNBLOCK";
    public static final String INTENT_TWITTER_BLOCK_PARAM = NAME + "INTENT_TWITTER_BLOCK_PARAM";
    public static final String INTENT_TWITTER_BLOCK_OK = NAME + "INTENT_TWITTER_BLOCK_OK";
    public static final String INTENT_TWITTER_GET_PROFILE = NAME + "INTENT_TWITTER_GET_PROFILE";
    public static final String INTENT_TWITTER_GET_PROFILE_PARAM = NAME + "INTENT_TWITTER_GET_PROFILE_PARAM";
    public static final String INTENT_TWITTER_GET_PROFILE_OK = NAME + "INTENT_TWITTER_GET_PROFILE_OK";

    /**
     * IntentService uses this name for its worker thread.
     */
    public ApiUserService() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // An intent without an action is dropped, and nothing is broadcast.
        if (action == null) {
            return;
        }
        App app = (App) getApplication();
        UserModel userModel = app.getUserModel();
        TwitterWrapper twitter = app.getTwitterWrapper();

        if (action.equals(INTENT_CREATE_USER) || action.equals(INTENT_UPDATE_USER)) {
            // An update has no broadcast of its own; its outcome shows only in the sync flag that
            // sendUser sets in UserModel.
            boolean saved = sendUser(userModel, action.equals(INTENT_CREATE_USER));
            if (action.equals(INTENT_CREATE_USER)) {
                sendBroadcast(new Intent(saved ? INTENT_CREATE_USER_OK : INTENT_CREATE_USER_ERROR));
            }
        } else if (action.equals(INTENT_LOGIN)) {
            if (twitter.onLoginAttempt(intent.getStringExtra("oauth_verifier"), this)) {
                // The login is persisted first, so it stays stored even if the server call that
                // follows fails; that call's result is ignored, and LOGIN_OK is sent either way.
                userModel.saveState();
                // The server learns the user's Twitter id.
                sendUser(userModel, false);
                sendBroadcast(new Intent(INTENT_LOGIN_OK));
            } else {
                sendBroadcast(new Intent(INTENT_LOGIN_ERROR));
            }
        } else if (action.equals(INTENT_TWITTER_FOLLOW) || action.equals(INTENT_TWITTER_UNFOLLOW)) {
            // -1 is the default when the extra is missing, and it is passed to the wrapper
            // unchanged.
            long userId = intent.getLongExtra(INTENT_TWITTER_FOLLOW_PARAM, -1);
            boolean follow = action.equals(INTENT_TWITTER_FOLLOW);
            // Boolean.TRUE.equals counts both null and false as failure, so a null result from the
            // wrapper is never unboxed.
            if (Boolean.TRUE.equals(follow ? twitter.follow(userId) : twitter.unfollow(userId))) {
                userModel.setTwitterUserFollowed(userId, follow);
                userModel.saveState();
            }
            sendBroadcast(new Intent(INTENT_TWITTER_FOLLOW_OK).putExtra(INTENT_TWITTER_FOLLOW_PARAM, userId));
        } else if (action.equals(INTENT_TWITTER_RETWEET) || action.equals(INTENT_TWITTER_UNRETWEET)) {
            long statusId = intent.getLongExtra(INTENT_TWITTER_RETWEET_PARAM, -1);
            if (action.equals(INTENT_TWITTER_RETWEET)) {
                // A null id means the retweet failed. On success the new retweet's id is stored
                // against the original tweet, so that unretweet can delete it later.
                Long retweetId = twitter.createRetweet(statusId);
                if (retweetId != null) {
                    userModel.setTweetRetweeted(statusId, retweetId);
                }
            } else {
                // The retweet is deleted by its own id, not the original tweet's.
                Long retweetId = userModel.getRetweetedStatusId(statusId);
                // If UserModel holds no retweet id for this status, no call is made and the state
                // stays as it is.
                if (retweetId != null && Boolean.TRUE.equals(twitter.deleteRetweet(retweetId))) {
                    userModel.setTweetUnretweeted(statusId);
                }
            }
            // saveState runs after a failure as well, writing the unchanged state.
            userModel.saveState();
            sendBroadcast(new Intent(INTENT_TWITTER_RETWEET_OK).putExtra(INTENT_TWITTER_RETWEET_PARAM, statusId));
        } else if (action.equals(INTENT_TWITTER_FAV) || action.equals(INTENT_TWITTER_UNFAV)) {
            long statusId = intent.getLongExtra(INTENT_TWITTER_FAV_PARAM, -1);
            if (action.equals(INTENT_TWITTER_FAV)) {
                if (Boolean.TRUE.equals(twitter.favTweet(statusId))) {
                    userModel.setTwitterFaved(statusId);
                }
            } else if (Boolean.TRUE.equals(twitter.unfavTweet(statusId))) {
                userModel.setTwitterUnfaved(statusId);
            }
            userModel.saveState();
            sendBroadcast(new Intent(INTENT_TWITTER_FAV_OK).putExtra(INTENT_TWITTER_FAV_PARAM, statusId));
        } else if (action.equals(INTENT_TWITTER_BLOCK) || action.equals(INTENT_TWITTER_UNBLOCK)) {
            long userId = intent.getLongExtra(INTENT_TWITTER_BLOCK_PARAM, -1);
            if (action.equals(INTENT_TWITTER_BLOCK)) {
                if (Boolean.TRUE.equals(twitter.blockUserId(userId))) {
                    userModel.setTwitterUserBlocked(userId);
                }
            } else if (Boolean.TRUE.equals(twitter.unblockUserId(userId))) {
                userModel.setTwitterUserUnblocked(userId);
            }
            userModel.saveState();
            sendBroadcast(new Intent(INTENT_TWITTER_BLOCK_OK).putExtra(INTENT_TWITTER_BLOCK_PARAM, userId));
        } else if (action.equals(INTENT_TWITTER_GET_PROFILE)) {
            // A failed lookup sends nothing at all, so a receiver waiting for the profile gets no
            // reply. The User can be put as an extra because twitter4j's User is Serializable.
            User user = twitter.getUserProfile(intent.getLongExtra(INTENT_TWITTER_GET_PROFILE_PARAM, -1));
            if (user != null) {
                sendBroadcast(new Intent(INTENT_TWITTER_GET_PROFILE_OK).putExtra(INTENT_TWITTER_GET_PROFILE_PARAM, user));
            }
        }
    }

    /**
     * Creates (POST) or updates (PUT) the user on the server. A saved user is marked as synced.
     */
    private boolean sendUser(UserModel userModel, boolean create) {
        // Any exception while sending or reading is logged and leaves response null, which counts
        // as not saved.
        CreateUserResponse response = null;
        try {
            // An update puts the stored login in the path, so it needs a user that already has a
            // login.
            HttpRequest request = create ? HttpRequest.post(Routes.createUser())
                    : HttpRequest.put(Routes.updateUser(userModel.getLogin()));
            request.acceptJson();
            request.contentType(HttpRequest.CONTENT_TYPE_JSON);
            // The body is an ApiUser built from UserModel, with this service as its context,
            // wrapped in a CreateUserRequest.
            request.send(GsonUtils.toJson(new CreateUserRequest(new ApiUser(this, userModel))));
            StringBuilder responseBuilder = new StringBuilder();
            request.receive(responseBuilder);
            // The status code is not checked; only the parsed saved flag decides success, and a
            // body that fails to parse gives null.
            response = GsonUtils.fromJson(responseBuilder.toString(), CreateUserResponse.class);
        } catch (Exception e) {
            Utils.logException(e);
        }
        // isSaved is a Boolean that may be null; null and false both mean not saved.
        boolean saved = response != null && Boolean.TRUE.equals(response.isSaved());
        if (saved) {
            userModel.setSyncWithServer(true);
            userModel.saveState();
        }
        return saved;
    }
}
