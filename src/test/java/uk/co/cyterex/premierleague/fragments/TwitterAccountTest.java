/*
 * Runs MainActivity against the test server started from twitter-data.json and checks that Twitter
 * account actions change both the saved UserModel and the server's "users", "tweets" and
 * "twitter_users" lists. startMain must run first in every test. It starts the server and, if
 * asked, saves a token and user id as a sign-in would. It then saves the team settings and builds
 * the activity through a controller that is kept for pause and resume. Most taps go through tap,
 * which calls runServices afterwards so server replies are handled before the assertions. view
 * always searches the fragment currently on top, so it follows each screen change.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.TwitterLoginActivity;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Twitter account from the screens: sign-in and sign-out in Settings, the actions of a tweet
 * opened from a banter row, a profile opened from the home banter promo, the blocked users list.
 */
public class TwitterAccountTest extends AppTestCase {

    /**
     * The assertions rely on this data: user 10 follows 30 and blocks 40, tweet 100 is by user 20,
     * and retweeting it yields status 101.
     */
    private static final String DATA = "src/test/resources/twitter-data.json";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void signInAndOutFromSettings() throws Exception {
        startMain(false);
        openSettings();
        // The deny answer ends sign-in without an account, so no Twitter id is stored and the
        // settings row keeps its add-account message.
        signIn("&deny=1");
        UserModel user = app().getUserModel();
        assertNull(user.getTwitterId());
        assertFalse(app().getTwitterWrapper().isUserLoggedOn(main));
        assertEquals(main.getString(R.string.settings_manage_accounts_add_my_twitter_msg), text(R.id.settings_twitter_nickname));

        // A screen_name answer completes sign-in as user 10, and the user's name, avatar, follows
        // and blocks are loaded into UserModel.
        signIn("&screen_name=alice");
        assertEquals(Long.valueOf(10), user.getTwitterId());
        assertEquals("Alice Ames", user.getTwitterUserName());
        assertEquals("alice", user.getTwitterScreenName());
        assertTrue(user.isTwitterUserFollowed(30) && user.isTwitterUserBlocked(40L));
        assertEquals("Alice Ames", text(R.id.settings_twitter_nickname));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) view(R.id.settings_twitter_avatar))
                .startsWith(user.getTwitterAvatarUrl()));
        // Sign-in also writes the Twitter id onto the app's own user record on the server.
        assertEquals(10, server.list("users").get(0).getAsJsonObject().get("twitter_id").getAsLong());

        chooseTwitterAction(1); // Log out
        // Signing out clears every Twitter field and the follow and block sets, and the wrapper no
        // longer reports a logged-on user.
        assertNull(user.getTwitterId());
        assertNull(user.getTwitterUserName());
        assertNull(user.getTwitterScreenName());
        assertNull(user.getTwitterAvatarUrl());
        assertFalse(user.isTwitterUserFollowed(30) || user.isTwitterUserBlocked(40L));
        assertFalse(app().getTwitterWrapper().isUserLoggedOn(main));
        assertEquals(main.getString(R.string.settings_manage_accounts_add_my_twitter_msg), text(R.id.settings_twitter_nickname));
    }

    @Test
    public void tweetFromABanterRow() throws Exception {
        startMain(true);
        ((AdapterView<?>) main.findViewById(R.id.banter_promo_top_list)).performItemClick(null, 0, 0);
        ListView list = null;
        // Waits up to 100 rounds of 50 ms, about five seconds, until the tweet list exists and has
        // at least one row.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50); // the banter list polls on a timer thread
            idle();
            list = (ListView) main.findViewById(R.id.list_tweets);
        }
        list.getChildAt(0).performClick();
        idleFor(500);
        UserModel user = app().getUserModel();

        // Each action button is a toggle: the first tap sends the action and records it, the
        // second undoes it, and the button's image switches between the selected and plain
        // drawables.
        tap(view(R.id.btn_retweet));
        // Retweeting tweet 100 stores the new status 101 against it, and the server's second tweet
        // entry records retweet_of 100; undoing marks that entry deleted.
        assertEquals(Long.valueOf(101), user.getRetweetedStatusId(100));
        assertEquals(100, server.list("tweets").get(1).getAsJsonObject().get("retweet_of").getAsLong());
        assertImage(R.id.btn_retweet, R.drawable.selector_btn_tweet_retweet_selected);
        tap(view(R.id.btn_retweet));
        assertNull(user.getRetweetedStatusId(100));
        assertTrue(server.list("tweets").get(1).getAsJsonObject().get("deleted").getAsBoolean());
        assertImage(R.id.btn_retweet, R.drawable.selector_btn_tweet_retweet);

        tap(view(R.id.btn_fav));
        assertTrue(user.isTweetFaved(100L));
        assertEquals("[100]", alice().get("favorites").toString());
        assertImage(R.id.btn_fav, R.drawable.selector_btn_tweet_fav_selected);
        tap(view(R.id.btn_fav));
        assertFalse(user.isTweetFaved(100L));
        assertEquals("[]", alice().get("favorites").toString());
        assertImage(R.id.btn_fav, R.drawable.selector_btn_tweet_fav);

        // The follow control is a compound view: its inner btn takes the tap and its text shows
        // "-" while following and "+" otherwise, and the server's follows go from [30] to [30,20]
        // and back.
        tap(view(R.id.btn_follow).findViewById(R.id.btn));
        assertTrue(user.isTwitterUserFollowed(20));
        assertEquals("[30,20]", alice().get("follows").toString());
        assertEquals("-", buttonText(R.id.btn_follow));
        tap(view(R.id.btn_follow).findViewById(R.id.btn));
        assertFalse(user.isTwitterUserFollowed(20));
        assertEquals("[30]", alice().get("follows").toString());
        assertEquals("+", buttonText(R.id.btn_follow));

        // Reply composes a tweet to the author after the screen's text.
        view(R.id.btn_reply).performClick();
        // The compose intent is started from the activity, so it is read from main's shadow rather
        // than the application's.
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, compose.getAction());
        // The text is the screen's default text, then the tweet author's handle, then a trailing
        // space.
        assertEquals("#BPL @bob ", Uri.parse(compose.getDataString()).getQueryParameter("text"));
    }

    @Test
    public void blockFromAProfileAndUnblockFromTheList() throws Exception {
        startMain(true);
        main.findViewById(R.id.banter_promo_show_box).performClick(); // the promo tweet's avatar
        idle();
        // The profile comes back while the app is paused, unheard; coming back asks for it again.
        controller.pause();
        // The first runServices finishes the request while the screen is paused; only the request
        // made on resume updates the header.
        runServices();
        controller.resume();
        runServices();
        assertEquals("@bob", text(R.id.txt_header_screen_name));

        tap(view(R.id.btn_follow_user).findViewById(R.id.btn));
        assertEquals("Unfollow @bob", buttonText(R.id.btn_follow_user));

        tap(view(R.id.btn_block_user));
        // Blocking appends 20 after 40, both in UserModel and in the server's blocks list, and the
        // label switches to the unblock string.
        assertTrue(app().getUserModel().isTwitterUserBlocked(20L));
        assertEquals("[40,20]", alice().get("blocks").toString());
        assertEquals(main.getString(R.string.tweet_profile_unblock), text(R.id.txt_block_user));

        openSettings();
        chooseTwitterAction(0); // View blocked users
        // The blocked users list comes from the Settings menu row 0; unblocking from it empties
        // the adapter and puts the server's list back to [40].
        ListView list = (ListView) view(R.id.listview_blocked_users);
        assertEquals("Bob Best", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.btn_unblock));
        assertFalse(app().getUserModel().isTwitterUserBlocked(20L));
        assertEquals("[40]", alice().get("blocks").toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    private void startMain(boolean signedIn) throws Exception {
        startServer(DATA);
        UserModel user = app().getUserModel();
        if (signedIn) {
            // As a sign-in leaves it: the access token (the stand-in takes "<user id>-...") and the user.
            app().getSharedPreferences("premierleague2prefs", 0).edit().putString("twitterAccessTokenToken", "10-t")
                    .putString("twitterAccessTokenSecret", "s").commit();
            // Only the id and one follow are saved locally; a sign-in through Settings is what
            // fills in the name, screen name and avatar.
            user.setTwitterId(10L);
            user.setTwitterUserFollowed(30L, true);
        }
        user.setFollowedTeamId(1);
        user.setTeamNotificationSettings(new ArrayList<TeamNotification>());
        user.setWizardFinished(true);
        user.saveState();
        // The controller is kept in a field so that a test can pause and resume the same activity
        // later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runServices();
    }

    private void openSettings() throws Exception {
        main.findViewById(R.id.btn_menu_settings).performClick();
        idleFor(500);
    }

    private void chooseTwitterAction(int item) throws Exception {
        view(R.id.settings_twitter_btn_add_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idleFor(500);
    }

    /** Taps the Twitter row and plays the browser on the stand-in's sign-in page. */
    private void signIn(String answer) throws Exception {
        view(R.id.settings_twitter_btn_add_account).performClick();
        ShadowActivity.IntentForResult started = null;
        // The tap starts the login activity only after a request token arrives on another thread,
        // so this polls up to 200 times at 50 ms, about ten seconds.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50); // the request token is fetched on another thread
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, started.intent).setup().get();
        WebView web = (WebView) login.findViewById(R.id.twitterlogin_webview);
        // Fetching the sign-in page with the answer appended and redirects turned off leaves the
        // callback URL in the Location header, which is then handed to the login client as if the
        // page had navigated there.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + answer).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        // The login's result code and intent are passed back to main as an activity result, and
        // runServices lets the follow-up requests finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        runServices();
    }

    /** A view of the screen on top. */
    private View view(int id) {
        // The view is looked up in the current fragment's view, so an id that repeats on another
        // screen in the back stack is never matched.
        return main.getCurrentFragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(View button) throws Exception {
        button.performClick();
        runServices();
    }

    private String buttonText(int id) {
        return ((TextView) view(id).findViewById(R.id.text)).getText().toString();
    }

    private void assertImage(int id, int drawable) {
        // Compares the resource id the shown drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId());
    }

    private JsonObject alice() {
        // The first twitter_users entry is the signed-in account, whose favorites, follows and
        // blocks lists record each toggle.
        return server.list("twitter_users").get(0).getAsJsonObject();
    }
}
