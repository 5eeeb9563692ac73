/*
 * Wraps a twitter4j client for the app: it runs the OAuth sign-in, keeps the access token pair in
 * the app's private preferences, and exposes timeline, follow, block, retweet and favourite calls.
 * The client field is built lazily by getTwitter and recreateTwitter, with the stored token when
 * one exists and with only the consumer credentials otherwise. Sign-in needs loginToTwitter first,
 * which keeps a request token in a field, then onLoginAttempt with the verifier, which trades it
 * for an access token, stores it, rebuilds the client and copies profile, block list and followed
 * IDs into the app's UserModel. The Boolean-returning API methods give null when the client field
 * is null and false when the call fails, logging exceptions instead of throwing.
 */
package uk.co.cyterex.premierleague.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.cyterex.premierleague.TwitterLoginActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.utils.Utils;

public class TwitterWrapper {

	/**
	 * Callback URL passed when requesting the OAuth request token in loginToTwitter.
	 */
	public static final String TWITTER_LOGIN_CALLBACK_URL = "twitter-football-client";

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Preference keys under which storeAccessToken writes and getAccessToken reads the token pair,
	 * in the "premierleague2prefs" file.
	 */
	public static final String TWITTER_ACCESS_TOKEN_TOKEN = "twitterAccessTokenToken";
	public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
	public static final String TWITTER_AVATAR_FILE = "twitterAvatarFile";
	/**
	 * Shared client; after logoutFromTwitter it stays null until something calls getTwitter, and
	 * the API methods read the field directly, so they return null in that gap.
	 */
	private Twitter twitter = null;
	/**
	 * Set by loginToTwitter and consumed by onLoginAttempt; cleared when the token exchange fails.
	 */
	private RequestToken requestToken = null;
	
	/**
	 * Request code passed to startActivityForResult so the result from TwitterLoginActivity can be
	 * recognised.
	 */
	public static final int RESULT_TWITTER_AUTH = 1000;

	public TwitterWrapper(Context ctx) {
		 getTwitter(ctx);
	}
	
	private Twitter getTwitter(Context ctx) {
		if(twitter==null) {
			recreateTwitter(ctx);
		}
		return twitter;
	}

	/**
	 * Logged-on means both token strings are in preferences, not that the current client carries
	 * them.
	 */
	public boolean isUserLoggedOn(Context ctx) {
		 return (getAccessToken(ctx) != null);
	}
	
	/**
	 * Replaces the client outright, so it must run after storeAccessToken for later calls to be
	 * authenticated.
	 */
	public void recreateTwitter(Context ctx) {
		if(getAccessToken(ctx)!=null) {
			Configuration conf = new ConfigurationBuilder()
			.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
			.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
			.setOAuthAccessToken(getAccessToken(ctx).getToken())
			.setOAuthAccessTokenSecret(getAccessToken(ctx).getTokenSecret()).build();
			twitter = new TwitterFactory(conf).getInstance();	
		} else {
			Configuration conf = new ConfigurationBuilder()
			.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
			.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET).build();
			twitter = new TwitterFactory(conf).getInstance();
		}
		
	}

	/**
	 * Gets a request token and opens the sign-in page; the activity's onActivityResult receives
	 * the verifier for onLoginAttempt.
	 */
	public void loginToTwitter(Activity act) {
		// Cleared first so that if the request fails, onLoginAttempt finds no token and returns
		// false.
		requestToken = null;
		try {
			requestToken = getTwitter(act).getOAuthRequestToken(TWITTER_LOGIN_CALLBACK_URL);
			Intent intent = new Intent(act, TwitterLoginActivity.class);
			intent.putExtra("URL", requestToken.getAuthenticationURL());
			act.startActivityForResult(intent, RESULT_TWITTER_AUTH);
		} catch (TwitterException e) {
			Utils.logException(e);
		}
	}
	
	public void logoutFromTwitter(Context ctx) {
		// Token is erased before the field is nulled, so the next getTwitter builds a
		// consumer-only client.
		eraseAccessToken(ctx);
		twitter = null;
		UserModel userModel = ((App) ctx.getApplicationContext()).getUserModel();
		userModel.clearTwitterData();
	}
	
	public boolean onLoginAttempt(String oauthVerifier, Context ctx) {
		boolean loginSuccessful = false;
		Utils.log("login attempt");
		// Without a verifier, a pending request token and a network, returns false and changes
		// nothing.
		if (oauthVerifier != null && requestToken != null && Utils.isNetworkAvailable(ctx)) {
			try {
				AccessToken accessToken = getTwitter(ctx).getOAuthAccessToken(requestToken, oauthVerifier);

				// Order matters: recreateTwitter reads the token back from preferences, so it must
				// be stored first.
				storeAccessToken(accessToken, ctx);
				recreateTwitter(ctx);
				// Failures while reading the profile, blocks or followed IDs are only logged;
				// login still counts as successful because the token is already stored.
				try {
					User user = getTwitter(ctx).verifyCredentials();
					UserModel userModel = ((App) ctx.getApplicationContext()).getUserModel();
					userModel.setTwitterId(user.getId());
					userModel.setTwitterUserName(user.getName());
					userModel.setTwitterScreenName(user.getScreenName());
					userModel.setTwitterAvatarUrl(user.getBiggerProfileImageURL());
					
					IDs blockedIDs = getBlockedUserIDs();
					if(blockedIDs!=null) {
						// The old list is cleared only when the fetch returned data, so a failed
						// fetch keeps the previous entries.
						userModel.getTwitterBlockList().clear();
						long[] blockedUserIDs = blockedIDs.getIDs();
						for(int i=0;i<blockedUserIDs.length;i++) {
							userModel.setTwitterUserBlocked(blockedUserIDs[i]);
						}
					}
					
					// getFriendsIDs gives the accounts this user follows; cursor -1 requests the
					// first page only.
					IDs friendIDs = getFollowers();
					if(friendIDs!=null) {
						userModel.getTwitterFollowers().clear();
						long[] friendUserIDs = friendIDs.getIDs();
						for(int i=0;i<friendUserIDs.length;i++) {
							userModel.setTwitterUserFollowed(friendUserIDs[i], true);
						}
					}
					
					
				} catch (Exception e) {
					Utils.logException(e);
				}
				loginSuccessful = true;
			} catch (IllegalStateException e) {
				Utils.logException(e);
				requestToken = null;
			} catch (TwitterException e) {
				Utils.logException(e);
				requestToken = null;
			} catch (NullPointerException e) {
				Utils.logException(e);
				requestToken = null;
			}
		} else {
			loginSuccessful =  false;
		}
		return loginSuccessful;
	}


	private AccessToken getAccessToken(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("premierleague2prefs", Context.MODE_PRIVATE);
		String token = settings.getString(TWITTER_ACCESS_TOKEN_TOKEN, null);
		String tokenSecret = settings.getString(TWITTER_ACCESS_TOKEN_SECRET, null);
		// Both parts must be present; one alone is treated as logged out.
		if (token != null && tokenSecret != null) {
			return new AccessToken(token, tokenSecret);
		} else {
			return null;
		}
	}

	private void storeAccessToken(AccessToken accessToken, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("premierleague2prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TWITTER_ACCESS_TOKEN_TOKEN, accessToken.getToken());
		editor.putString(TWITTER_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.commit();
	}
	
	private void eraseAccessToken(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("premierleague2prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(TWITTER_ACCESS_TOKEN_TOKEN);
		editor.remove(TWITTER_ACCESS_TOKEN_SECRET);
		editor.commit();
	}
	
	/**
	 * Opens the web tweet-intent page rather than posting through the API; returns false only when
	 * not logged on.
	 */
	public boolean tweet(Context ctx, String[] initialData) {
		boolean tweetFunctionSuccessful = true;
		if (isUserLoggedOn(ctx)) {
			String tweetInitialText = "";
			if (initialData != null) {
				for (String data : initialData) {
					// Each part gets a trailing space, e.g. {"Goal", "#ARS"} gives "Goal #ARS ",
					// which encodes to "Goal+%23ARS+".
					tweetInitialText = tweetInitialText + data + " ";
				}
			}

			String tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetInitialText);
			Uri uri = Uri.parse(tweetUrl);
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			tweetFunctionSuccessful = false;
		}
		return tweetFunctionSuccessful;
	}

	/**
	 * <p>
	 * getTimeLine() returns tweets from the user's home timeline that carry
	 * one of the hashtags in filterList.
	 * </p>
	 */
	public List<BanterItem> getTimeline(List<String> filterList, List<BanterItem> currentItems, long newsetTimelineTweetStatusId) {
		List<BanterItem> timelineTweets = null;
		// Returns null when there is no client; an empty list means no match or a failed fetch.
		if (twitter == null) {
			timelineTweets = null;
		} else {

			//filter for 2 minute window
			long lastItemTimestamp = (Calendar.getInstance().getTimeInMillis()) / 1000;
			// With items on screen, the window ends at the newest item's creation time (the items
			// are sorted newest first); otherwise it ends now, in seconds.
			if(currentItems.size()>0) {
				lastItemTimestamp = currentItems.get(0).getCreatedAt();
			}
			
			// Without items the window starts 120 seconds before now, e.g. now 1,000,000 gives
			// 999,880..1,000,000; with items it starts at the oldest item's creation time.
			long firstItemTimestamp = ((Calendar.getInstance().getTimeInMillis()) / 1000) - 120;
			if(currentItems.size()>0) {
				firstItemTimestamp = currentItems.get(currentItems.size()-1).getCreatedAt();
			}

			timelineTweets = new ArrayList<BanterItem>();
			try {
				List<Status> statuses = twitter.getHomeTimeline();
				for (Status status : statuses) {
					BanterItem banterItem = new BanterItem(status);
					// Skips tweets already shown, tweets not newer than the newest known ID (0
					// disables this test; with 500, ID 500 is skipped and 501 kept) and tweets
					// outside the window, compared in whole seconds.
					if ((currentItems != null && currentItems.contains(banterItem))
							|| (newsetTimelineTweetStatusId != 0 && status.getId() <= newsetTimelineTweetStatusId)
							|| status.getCreatedAt().getTime() / 1000 < firstItemTimestamp
							|| status.getCreatedAt().getTime() / 1000 > lastItemTimestamp) {
						continue;
					}
					
					HashtagEntity[] hashtagEntities = status.getHashtagEntities();
					if (hashtagEntities != null) {
						for (int i = 0; i < hashtagEntities.length; i++) {
							HashtagEntity hashtagEntity = hashtagEntities[i];
							// Hashtag text is upper-cased, so filterList entries must be upper
							// case to match.
							String hashtagText = hashtagEntity.getText().toUpperCase();
							if (filterList.contains(hashtagText)) {
								timelineTweets.add(banterItem);
								// Stops at the first matching tag so a tweet with several matches
								// is added once.
								break;
							}
						}
					}
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return timelineTweets;
	}

	private IDs getFollowers() {
		IDs friendIDs = null;
		if (twitter == null) {
			friendIDs = null;
		} else {
			try {
				// Any exception leaves the result null, which onLoginAttempt treats as nothing
				// fetched.
				friendIDs = twitter.getFriendsIDs(-1);
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return friendIDs;
	}

	public Boolean follow(long userId) {
		boolean followingSuccessful = false;
		if (twitter == null) {
			return null;
		} else {
			try {
				User user = twitter.createFriendship(userId, true);
				// Success is judged only by a non-null returned user.
				followingSuccessful = (user != null) ? true : false;
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return followingSuccessful;
	}

	public Boolean unfollow(long userId) {
		boolean unfollowingSuccessful = false;
		if (twitter == null) {
			return null;
		} else {
			try {
				User user = twitter.destroyFriendship(userId);
				unfollowingSuccessful = (user != null) ? true : false;
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return unfollowingSuccessful;
	}

	public Long createRetweet(long tweetId) {
		Long retweetStatusId = null;
		if (twitter == null) {
			retweetStatusId = null;
		} else {
			try {
				Status status = twitter.retweetStatus(tweetId);
				// The returned ID is the new retweet's own status, which is the ID deleteRetweet
				// needs since it destroys that status.
				retweetStatusId = status.getId();
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return retweetStatusId;
	}

	public Boolean deleteRetweet(long tweetId) {
		boolean unretweetSuccessful = false;
		if (twitter == null) {
			return null;
		} else {
			try {
				// Destroys the status with this ID, so callers pass the ID from createRetweet, not
				// the original tweet's.
				Status status = twitter.destroyStatus(tweetId);
				unretweetSuccessful = (status != null) ? true : false;
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
		return unretweetSuccessful;
	}

	public Boolean favTweet(long tweetId) {
		boolean favedTweet = false;
		if (twitter == null) {
			return null;
		} else {
			try {
				Status status = twitter.createFavorite(tweetId);
				// Success comes from the favourited flag on the returned status.
				favedTweet = status.isFavorited();
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
		return favedTweet;
	}

	public Boolean unfavTweet(long tweetId) {
		boolean unfavedTweet = false;
		if (twitter == null) {
			return null;
		} else {
			try {
				Status status = twitter.destroyFavorite(tweetId);
				// Success is the returned status no longer being flagged as favourited.
				unfavedTweet = !status.isFavorited();
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
		return unfavedTweet;
	}

	public User getUserProfile(long userId) {
		User user = null;
		if (twitter == null) {
			user = null;
		} else {
			try {
				// Returns null when there is no client or the lookup fails.
				user = twitter.showUser(userId);
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
		return user;
	}

	private IDs getBlockedUserIDs() {
		IDs blockedUserIDs = null;
		if (twitter == null) {
			blockedUserIDs = null;
		} else {
			try {
				blockedUserIDs = twitter.getBlocksIDs();
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return blockedUserIDs;
	}

	public Boolean blockUserId(long userId) {
		if (twitter == null) {
			return null;
		} else {
			try {
				// The returned user is ignored; true means only that no exception was thrown.
				twitter.createBlock(userId);
				return true;
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return false;

		}
		
	}

	public Boolean unblockUserId(long userId) {
		if (twitter == null) {
			return null;
		} else {
			try {
				// As with blockUserId, true means only that destroyBlock did not throw.
				twitter.destroyBlock(userId);
				return true;
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public ResponseList<User> getBlockedUsers(Long[] ids) {
		ResponseList<User> blockedUsers = null;
		try {
			// Unboxes the Long IDs; a null element throws NullPointerException, which the
			// RuntimeException handler catches, leaving the result null.
			long[] userIds = new long[ids.length];
			for (int i = 0; i < ids.length; i++) {
				userIds[i] = ids[i];
			}
			// One lookupUsers call for all IDs; any failure returns null rather than a partial
			// list.
			blockedUsers = twitter.lookupUsers(userIds);
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return blockedUsers;

	}
}
