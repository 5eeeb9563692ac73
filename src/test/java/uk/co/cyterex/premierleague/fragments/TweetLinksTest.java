/*
 * Drives the in-app browser screen and the single-tweet screen inside a real MainActivity under
 * Robolectric, and checks where each link action ends up: the web view's back and forward buttons,
 * the clipboard, an outside ACTION_VIEW intent, or a compose intent whose text query holds the
 * tweet. Every test first calls open, through openBrowser or openTweet. open saves the user
 * settings, optionally stores Twitter token preferences and pushes the screen onto the back stack.
 * menu and choose then tap rows of the AlertDialog shown last, so they only work after the button
 * that opens that dialog has been clicked.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.network.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link in a tweet opens the browser; a tweet's More menu tweets or copies its links.
 */
public class TweetLinksTest extends AppTestCase {

    /**
     * The first page loaded is LINK and the page a tap leads to is LINK + "/1", so the history
     * checks can tell the two apart.
     */
    private static final String LINK = "https://example.org/match-report";

    private MainActivity main;

    /**
     * Starts Main for a user who follows team 1, logged on to Twitter if asked, and opens the
     * screen with the bundle the banter list gives it.
     */
    private void open(boolean twitter, Class<?> screen, Bundle bundle) {
        // These settings are saved before the activity is built, so Main reads them when it
        // starts.
        app().getUserModel().setFollowedTeamId(1);
        app().getUserModel().setWizardFinished(true);
        app().getUserModel().saveState();
        if (twitter) {
            // Both token keys are written before Main starts so the app sees a logged-on user; the
            // first browser test leaves them out and expects the cannot-tweet toast instead.
            app().getSharedPreferences("premierleague2prefs", Context.MODE_PRIVATE).edit()
                    .putString("twitterAccessTokenToken", "7-token").putString("twitterAccessTokenSecret", "secret").commit();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipServices();
        main.setFragment(screen, bundle, MainActivity.MODE_ADD_TO_STACK, 400);
        // Lets the main looper run long enough for the pushed screen's view to exist before the
        // tests look up its buttons.
        idleFor(500);
    }

    /** Opens the menu with its button and taps the given row. */
    private void menu(int button, int row) {
        main.findViewById(button).performClick();
        choose(row);
    }

    /** Taps the given row of the dialog shown last. */
    private void choose(int row) {
        // With a null view, the row is passed as both position and id; idle then lets whatever the
        // click posts run before the caller asserts.
        dialogList().performItemClick(null, row, row);
        idle();
    }

    private ListView dialogList() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private String clipboard() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String tweetStarted() {
        // Reads the next activity started on the application and returns its data URI's text
        // parameter, so an expected value like "#ASH " + LINK + " " means default text, space,
        // link, trailing space.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent.getData().getQueryParameter("text");
    }

    private void openBrowser(boolean twitter) {
        Bundle bundle = new Bundle();
        bundle.putString("url_link", LINK);
        // This default text is the prefix that every tweeted link in these checks starts with.
        bundle.putString(BrowserFragment.EXTRA_ARG_DEFAULT_TWEET_TEXT, "#ASH");
        open(twitter, BrowserFragment.class, bundle);
    }

    @Test
    public void browserShowsTheLinkAndMovesBetweenPages() {
        openBrowser(false);
        WebView web = (WebView) main.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(LINK, page.getLastLoadedUrl());
        // Nothing to go back to yet.
        assertFalse(main.findViewById(R.id.btn_prev).isEnabled());

        // A link tapped in the page opens in the same view.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, LINK + "/1"));
        assertEquals(LINK + "/1", page.getLastLoadedUrl());
        // The engine has shown both pages.
        page.pushEntryToHistory(LINK);
        page.pushEntryToHistory(LINK + "/1");
        page.getWebViewClient().onPageFinished(web, LINK + "/1");
        assertTrue(main.findViewById(R.id.btn_prev).isEnabled());
        assertFalse(main.findViewById(R.id.btn_next).isEnabled());
        // Back and forward move web.getUrl between the two history entries, LINK and LINK + "/1".
        main.findViewById(R.id.btn_prev).performClick();
        assertEquals(LINK, web.getUrl());
        main.findViewById(R.id.btn_next).performClick();
        assertEquals(LINK + "/1", web.getUrl());
        main.findViewById(R.id.btn_refresh).performClick();
        // Refresh loads a javascript reload URL, which is why it shows up as the last loaded URL.
        assertEquals("javascript:window.location.reload( true )", page.getLastLoadedUrl());

        // Tweeting the link needs a Twitter account.
        menu(R.id.btn_options, 1);
        assertEquals(main.getString(R.string.error_cannot_tweet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserMenuOpensCopiesAndTweetsTheLink() {
        openBrowser(true);
        // In the browser menu, row 0 opens the page outside the app, row 1 tweets it and row 2
        // copies it, as the three checks below show.
        menu(R.id.btn_options, 0);
        Intent outside = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(LINK, outside.getDataString());

        menu(R.id.btn_options, 2);
        assertEquals(LINK, clipboard());
        assertEquals(main.getString(R.string.browser_copy_link_confirm), ShadowToast.getTextOfLatestToast());

        menu(R.id.btn_options, 1);
        assertEquals("#ASH " + LINK + " ", tweetStarted());
    }

    private void openTweet(String linkUrl) {
        // The JSON is built by hand so that link_url is either a JSON null or a quoted string; the
        // null case gives a tweet with no link of its own.
        BanterItem item = GsonUtils.fromJson("{\"type\":\"tweet\",\"author_id\":42,\"author_name\":\"Ashbury Rovers\","
                + "\"author_screen_name\":\"AshburyRovers\",\"comment\":\"Report\",\"status_id\":5001,"
                + "\"in_reply_to_user_name\":null,\"link_url\":" + (linkUrl == null ? "null" : "\"" + linkUrl + "\"") + "}", BanterItem.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SingleTweetFragment.EXTRA_ARG_BANTER_ITEM, item);
        bundle.putString(SingleTweetFragment.EXTRA_ARG_DEFAULT_TWEET_TEXT, "#ASH");
        // The tweet screen is always opened logged on, so its tweet row composes rather than
        // failing.
        open(true, SingleTweetFragment.class, bundle);
    }

    @Test
    public void tweetMoreMenuTweetsAndCopiesLinks() {
        openTweet(LINK);
        // In the More menu, row 0 tweets the link, row 1 copies it and row 2 copies the tweet's
        // status URL, which is built from author_screen_name and status_id.
        menu(R.id.btn_more, 1);
        assertEquals(LINK, clipboard());
        menu(R.id.btn_more, 2);
        assertEquals("https://twitter.com/AshburyRovers/status/5001", clipboard());
        menu(R.id.btn_more, 0);
        assertEquals("#ASH " + LINK + " ", tweetStarted());
    }

    @Test
    public void tweetWithoutLinkOffersOnlyItsOwnLink() {
        openTweet(null);
        main.findViewById(R.id.btn_more).performClick();
        // With link_url null, the menu has a single row, and row 0 then copies the status URL.
        assertEquals(1, dialogList().getCount());
        choose(0);
        assertEquals("https://twitter.com/AshburyRovers/status/5001", clipboard());
    }
}
