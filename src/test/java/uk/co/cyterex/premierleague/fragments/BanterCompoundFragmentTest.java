/*
 * Drives the banter screens through MainActivity the way a user opens them, and checks what each
 * feed and the match events list show. Each test starts the server with a data file, adds items
 * where it needs them, and builds the activity. feed() finds the fans or official tab of the
 * fragment on top, and rows(), shown() and bar() read that tab's list and notification bar. Poll
 * answers arrive from another thread, so waitFor() keeps idling the main looper in real time until
 * a condition holds. Calling pause().resume() on the controller is how a test forces an immediate
 * poll after adding data.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.utils.BanterPromoHorizontalList;
import uk.co.cyterex.premierleague.utils.InternalURLSpan;
import uk.co.cyterex.premierleague.views.BanterPromoWidget;
import uk.co.cyterex.premierleague.views.BanterView;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The banter feeds and match events as the app opens them (a match push, the home promo, the team
 * promo) against the stand-in server. A feed polls on a timer thread that posts to the main
 * thread; pause/resume and the error bar's tap restart it at once.
 */
public class BanterCompoundFragmentTest extends AppTestCase {

    /**
     * Its items become the expected rows, such as "Fan match 13" and "League news".
     */
    private static final String DATA = "src/test/resources/banter-data.json";

    /**
     * Each test sets this before any helper runs; feed(), view() and the assertions all read its
     * activity.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void matchFeedsShowTheErrorBarUntilTheServerIsBackThenTheMatchItemsAndEvents() throws Exception {
        // The team is saved before the activity is built, so setup already sees team 5 as
        // followed.
        follow(5);
        Intent push = new Intent(app(), MainActivity.class).putExtra(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID, 13);
        main = Robolectric.buildActivity(MainActivity.class, push).setup();
        skipServices();
        // The server isn't started yet, so the first poll fails and the fans tab shows the retry
        // bar.
        waitFor(() -> bar(feed(true)).startsWith("No connection, tap to retry"));

        startServer(DATA);
        // Tapping each tab's bar retries at once instead of waiting for the timer, so both tabs
        // load from the server that is now running.
        for (boolean fans : new boolean[]{true, false}) {
            ((ViewGroup) feed(fans).findViewById(R.id.banter_notification)).getChildAt(0).performClick();
        }
        assertEquals(asList("Fan match 13"), shown(feed(true)));
        assertEquals(asList("Official match 13"), shown(feed(false)));

        view(R.id.banter_event_button).performClick();
        idle();
        assertEquals(asList("Goal! Connor Dunn", "Goal! Felix Gray", "Kick-off"), events());
        // Event 1006 is added after the list has loaded; its match time, 82:53, is the latest, so
        // it must land on top once fetched.
        server.add("events", "{id: 1006, match_id: 13, type: 'goal', period: 'second_half', match_time: '82:53',"
                + " comment: 'Goal! Dylan Evans', created_at: 1795266473, last_modified: 1795266473, deleted: 0}");
        main.pause().resume();
        idle();
        assertEquals(asList("Goal! Dylan Evans", "Goal! Connor Dunn", "Goal! Felix Gray", "Kick-off"), events());
    }

    @Test
    public void homePromoOpensTheLeagueFeedWhichLoadsOlderPagesAndShowsNewerItemsOnTheBarsTap() throws Exception {
        startServer(DATA);
        // These are ids 100 to 121 with created_at rising by one, so "League 21" is the newest and
        // the feed shows it first.
        for (int i = 0; i < 22; i++) {
            server.add("banter_items", "{id: " + (100 + i) + ", type: 'officialtweet', status_id: " + (800000000000000100L + i)
                    + ", created_at: " + (1795300000 + i) + ", comment: 'League " + i + "'}");
        }
        openHome();
        tapPromo(R.id.home_banter_promo);
        List<String> page = shown(feed(false));
        // The first page holds 20 rows, League 21 down to League 2.
        assertEquals(asList(20, "League 21"), asList(page.size(), page.get(0)));

        ListView list = (ListView) feed(false).findViewById(R.id.list_tweets);
        // Selecting row 19, the page's last, makes the feed load the older page: League 1, League
        // 0 and the data file's "League news", 23 rows in all.
        list.setSelection(19);
        waitFor(() -> rows(feed(false)).size() > 20);
        assertEquals(asList("League 1", "League 0", "League news"), rows(feed(false)).subList(20, 23));

        // After the forced poll the newer item is only counted on the bar, and the list keeps 23
        // rows. Tapping the bar inserts the item at the top as row 24 and clears the bar.
        server.add("banter_items", "{id: 200, type: 'officialtweet', status_id: 800000000000000200, created_at: 1795400000, comment: 'League new'}");
        main.pause().resume();
        waitFor(() -> !bar(feed(false)).isEmpty());
        assertEquals(asList("New tweets: 1, tap to show", 23), asList(bar(feed(false)), rows(feed(false)).size()));
        ((ViewGroup) feed(false).findViewById(R.id.banter_notification)).getChildAt(0).performClick();
        assertEquals(asList("", 24, "League new"), asList(bar(feed(false)), rows(feed(false)).size(), rows(feed(false)).get(0)));

        // Row 0 is now "League new", and tapping it opens the single tweet screen.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(main.get().getCurrentFragment() instanceof SingleTweetFragment);
    }

    @Test
    public void teamPromoOpensTheFansFeedMergingTimelineTweetsWithTheTeamsHashtagWhenLoggedIn() throws Exception {
        startServer(DATA);
        // A stored token and secret make the user count as logged in, which is what brings
        // "Timeline #EWA" into the fans items.
        app().getSharedPreferences("premierleague2prefs", Context.MODE_PRIVATE).edit()
                .putString("twitterAccessTokenToken", "201-token").putString("twitterAccessTokenSecret", "secret").commit();
        openHome();
        // The badge opens the team screen, which holds the team promo.
        view(R.id.home_header_team_badge).performClick();
        idle();
        tapPromo(R.id.team_banter_promo);
        assertEquals(asList("Fan team 5 http://example.com/kit", "Timeline #EWA", "Fan team 5 early"), shown(feed(true)));
        assertEquals(asList("Official team 5"), shown(feed(false)));

        ListView list = (ListView) feed(true).findViewById(R.id.list_tweets);
        // The test calls the first InternalURLSpan's onClick, as a tap on the link would, and the
        // link opens in BrowserFragment.
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.tv_msg);
        ((Spanned) message.getText()).getSpans(0, message.length(), InternalURLSpan.class)[0].onClick(message);
        idle();
        assertTrue(main.get().getCurrentFragment() instanceof BrowserFragment);
    }

    /**
     * This has to run before the activity is built for setup to use the team.
     */
    private void follow(int teamId) {
        UserModel user = app().getUserModel();
        user.setFollowedTeamId(teamId);
        user.saveState();
    }

    /**
     * Follows team 5, builds the activity and runs its services so the home promo has items to
     * load.
     */
    private void openHome() throws Exception {
        follow(5);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        runServices();
    }

    /** Taps a promo's first message card once it has items. */
    private void tapPromo(int widgetId) throws Exception {
        // The promo fills asynchronously, so its count is polled before item 0 is clicked with no
        // view.
        BanterPromoWidget widget = (BanterPromoWidget) view(widgetId);
        waitFor(() -> widget.getBanterItemsCount() > 0);
        ((BanterPromoHorizontalList) widget.findViewById(R.id.banter_promo_top_list)).performItemClick(null, 0, 0);
        idle();
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    /** The official or the fans tab of the banter screen on top. */
    private BanterView feed(boolean fans) {
        // Every child fragment must carry arguments holding "fansview". The first one whose flag
        // equals fans is used, and if none matches the test fails.
        for (Fragment tab : main.get().getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getBoolean("fansview") == fans) {
                return (BanterView) tab.getView().findViewById(R.id.match_banter);
            }
        }
        throw new AssertionError("no such tab");
    }

    /** The comments of the rows the feed's list shows. */
    private static List<String> rows(BanterView feed) {
        // This reads the adapter's items rather than child views, so rows scrolled off screen
        // count too.
        ListView list = (ListView) feed.findViewById(R.id.list_tweets);
        List<String> comments = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            comments.add(((BanterItem) list.getItemAtPosition(i)).getComment());
        }
        return comments;
    }

    /** The rows once the feed's first answer is shown. */
    private List<String> shown(BanterView feed) throws Exception {
        // The snapshot is taken once the first rows arrive, so items from later polls aren't in
        // it.
        waitFor(() -> !rows(feed).isEmpty());
        return rows(feed);
    }

    /**
     * An empty string means the bar holds no text, which is how the tests tell a cleared bar from
     * a message.
     */
    private static String bar(BanterView feed) {
        return text(feed.findViewById(R.id.banter_notification));
    }

    /**
     * Each row is built through the adapter with no recycled view, so every event is read whether
     * it is shown or not.
     */
    private List<String> events() {
        ListView list = (ListView) view(R.id.lv_events);
        List<String> comments = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            comments.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.txt_desc)));
        }
        return comments;
    }

    /** The texts of a view and its descendants, joined. */
    private static String text(View v) {
        // A TextView gives its text, a ViewGroup joins its children's texts depth-first with no
        // separator, and any other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Idles the main looper until the condition holds, so the timer thread's post can arrive. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise the loop idles, then sleeps 20 ms of real time so the timer thread can run,
        // and fails after 5 s. Exceptions thrown by the condition propagate.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }
}
