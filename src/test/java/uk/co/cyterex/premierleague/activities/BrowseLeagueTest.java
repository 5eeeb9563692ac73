/*
 * Exercises the main screen against the shipped database for a user who follows team 5. It covers
 * menu navigation, the one-time hint, back handling, refresh, the two home pager pages, the
 * position widget, the fixture and result lists with their pinned header, the league table and the
 * warning shown on return from the background. Every test opens the screen through openMain, and
 * leave destroys it afterwards. Most checks compare the ordered visible texts that texts()
 * collects, so the layout order of views is part of what is tested. page() reaches pager pages
 * through the fragment tags that FragmentPagerAdapter assigns.
 */
package uk.co.cyterex.premierleague.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.fragments.HomeFragment;
import uk.co.cyterex.premierleague.fragments.LeagueTableFragment;
import uk.co.cyterex.premierleague.fragments.MenuFixturesFragment;
import uk.co.cyterex.premierleague.fragments.MenuResultsFragment;
import uk.co.cyterex.premierleague.fragments.SelectTeamFragment;
import uk.co.cyterex.premierleague.fragments.SettingsFragment;
import uk.co.cyterex.premierleague.fragments.StatisticsGroupsFragment;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.services.MigrateService;
import uk.co.cyterex.premierleague.views.AmazingListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the shipped league from the main screen of a user who follows Eastwick (team 5, 4th).
 */
public class BrowseLeagueTest extends AppTestCase {

    /**
     * Set by openMain, which every test calls, so leave() can take the activity through pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openMain() {
        UserModel user = app().getUserModel();
        user.setFollowedTeamId(5);
        user.setWizardFinished(true);
        // The user is saved before MainActivity is built, so the screen opens for a user who has
        // finished the wizard.
        user.saveState();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets work posted during setup finish before the test starts reading views.
        idle();
        return controller.get();
    }

    /** Leaving the app stops the match countdown's timer thread. */
    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    /** The texts of the visible text views under v, in order, blanks left out. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            // Text is trimmed, and whitespace-only text views are skipped. Hidden views and their
            // whole subtrees add nothing. For example, a row showing "Today", "  " and "20:00"
            // yields [Today, 20:00].
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
                out.add(((TextView) v).getText().toString().trim());
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.navbar_title_full)).getText().toString();
    }

    /** The screen of the page at this index of the current screen's pager (tags as FragmentPagerAdapter gives them). */
    private static View page(MainActivity main, int index) {
        Fragment screen = main.getCurrentFragment();
        int pager = screen.getView().findViewById(R.id.viewpager).getId();
        // The tag joins the pager's id and the page index. For example, a pager id of 100 and
        // index 1 give "android:switcher:100:1". Only pages the adapter has already created can be
        // found this way.
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + index).getView();
    }

    /** Taps the view and lets the app settle. */
    private void tap(View view) {
        view.performClick();
        // 500 ms gives transitions and posted work time to run before the next check.
        idleFor(500);
    }

    private void tap(MainActivity main, int id) {
        tap(main.findViewById(id));
    }

    private static int argument(MainActivity main, String key) {
        return main.getCurrentFragment().getArguments().getInt(key);
    }

    /** Sets a match's kick-off to a day from today (-1 yesterday, 0 today, 1 tomorrow) at 20:00 UTC. */
    private void moveMatch(int matchId, int days) {
        DataModel data = app().getDataModel();
        Match match = data.getMatch(matchId);
        // Whole seconds, rounded down to midnight UTC. For example, 1,000,000 s gives 1,000,000 /
        // 86400 = 11 days, which is 950,400.
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        // Continuing the example, days = -1 gives 950,400 - 86,400 + 72,000 = 936,000.
        match.setDate(today + days * 86400L + 20 * 3600);
        // The change is written to the database only. Screens show it once they reload, for
        // example on refresh or when they are opened.
        data.updateMatch(match);
    }

    @Test
    public void menuOpensEachScreenShowsTheHintOnceHandlesBackAndRefreshes() throws Exception {
        MainActivity main = openMain();
        View fixtures = main.findViewById(R.id.btn_menu_fixtures);
        assertFalse(fixtures.isShown());
        // Each row holds the menu button id, the fragment class it must open and the navbar title.
        // Home comes last, so the loop ends back on the home screen.
        Object[][] items = {
                {R.id.btn_menu_fixtures, MenuFixturesFragment.class, "Fixtures"},
                {R.id.btn_menu_results, MenuResultsFragment.class, "Results"},
                {R.id.btn_menu_league_table, LeagueTableFragment.class, "League Table"},
                {R.id.btn_menu_stats, StatisticsGroupsFragment.class, "Statistics"},
                {R.id.btn_menu_settings, SettingsFragment.class, "Settings"},
                {R.id.btn_menu_teams, SelectTeamFragment.class, "Select Team"},
                {R.id.btn_menu_header, HomeFragment.class, "Home"}};
        for (Object[] item : items) {
            tap(main, R.id.navbar_btn_menu);
            assertTrue(fixtures.isShown());
            PopupWindow hint = shadowOf(app()).getLatestPopupWindow();
            // A reference comparison, so this is true only on the first pass of the loop.
            if (item == items[0]) {
                // The settings hint shows on the first opening, until its OK is tapped.
                assertTrue(hint.isShowing());
                tap(hint.getContentView().findViewById(R.id.btn_ok));
                assertFalse(hint.isShowing());
            } else {
                assertFalse(hint.isShowing());
            }
            tap(main, (Integer) item[0]);
            assertEquals(item[1], main.getCurrentFragment().getClass());
            assertEquals(item[2], title(main));
            assertFalse(fixtures.isShown());
        }
        // Home, paused when the first screen covered it, is resumed again: its visit is open.
        int visits = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FlurryAgent")) {
            // Timed starts of the home event count +1 and their ends count -1. A total of 1 means
            // exactly one home visit is still open.
            visits += log.msg.equals("logEvent HomeScreen (timed)") ? 1 : log.msg.equals("endTimedEvent HomeScreen") ? -1 : 0;
        }
        assertEquals(1, visits);

        tap(main, R.id.navbar_btn_menu);
        // The first back only closes the open menu, so no dialog has appeared yet. The second
        // back, on the home screen, asks whether to quit.
        main.onBackPressed();
        assertFalse(fixtures.isShown());
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do You really want to quit?"));
        ShadowDialog.getLatestDialog().dismiss();

        // Refresh starts the data update and shows what the database now holds: Eastwick won 4-0.
        skipServices();
        Match result = app().getDataModel().getMatch(13);
        result.setHomeTeamScore(4);
        app().getDataModel().updateMatch(result);
        // The results page still shows the old 3 - 0 even though the database now holds 4, because
        // the page has not reloaded yet.
        assertEquals("3 - 0", ((TextView) page(main, 1).findViewById(R.id.txt_v)).getText().toString());
        tap(main, R.id.navbar_btn_refresh);
        // The service is only queued and never run. The new score comes from the screen reading
        // the database again.
        assertEquals(MigrateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("4 - 0", ((TextView) page(main, 1).findViewById(R.id.txt_v)).getText().toString());
    }

    /** A page of the home pager: its featured match, first rows, the first row's match and its "see all" screen. */
    private void homePage(MainActivity main, int index, List<String> featured, List<String> rows, String firstRowMatch,
            Class<?> seeAll) {
        View page = page(main, index);
        assertEquals(featured, texts(page.findViewById(R.id.first_fixture_container)));
        ViewGroup list = (ViewGroup) page.findViewById(R.id.fixtures_container);
        // Only the first rows.size() texts are compared, so the list may hold more rows.
        assertEquals(rows, texts(list).subList(0, rows.size()));
        tap(list.getChildAt(1));
        assertEquals(firstRowMatch, title(main));
        // Back returns to the home screen, so the see-all check and the next page start from the
        // same place.
        main.onBackPressed();
        tap(page.findViewById(R.id.see_all_fixtures_ref));
        assertEquals(seeAll, main.getCurrentFragment().getClass());
        main.onBackPressed();
    }

    @Test
    public void homeShowsHeaderNextMatchesAndResultsByDayAndPositionAroundTheTeam() throws Exception {
        MainActivity main = openMain();
        View header = main.findViewById(R.id.home_header_content);
        assertNotNull(((ImageView) header.findViewById(R.id.home_header_team_badge)).getDrawable());
        tap(header.findViewById(R.id.home_header_team_badge));
        assertEquals("Eastwick", title(main));
        assertEquals(5, argument(main, Team.TEAM_ID));
        main.onBackPressed();

        // Fixtures: Eastwick's next match (Castlegate v Eastwick) is featured, the others follow by day.
        homePage(main, 0, Arrays.asList("Sat 23 Aug", "14:00", "V"), Arrays.asList("Saturday 23 August 2031", "11:30", "Ashbury",
                "V", "Dunmore", "16:30", "Fairhaven", "V", "Brookfield", "Sunday 24 August 2031", "15:30", "Harrowby", "V", "Glenmoor",
                "Saturday 22 November 2031"), "ASH v DUN", MenuFixturesFragment.class);
        // Results: Eastwick 3-0 Ashbury is featured; the newest results come first.
        homePage(main, 1, Arrays.asList("Sat 21 Nov", "FT", "3 - 0"), Arrays.asList("Sunday 22 November 2026", "FT", "Harrowby",
                "0 - 2", "Brookfield", "Saturday 21 November 2026", "FT", "Castlegate", "2 - 1", "Glenmoor", "FT", "Fairhaven",
                "1 - 1", "Dunmore", "Sunday 18 October 2026"), "HBF v BRU", MenuResultsFragment.class);

        // Position widget: two teams above and below Eastwick (4th); it opens the table.
        View position = main.findViewById(R.id.current_position_items_contener);
        // Each team contributes five texts. The followed team is the middle of five rows, with two
        // teams above it and two below.
        assertEquals(Arrays.asList("2", "Dunmore", "4", "3", "7", "3", "Brookfield", "4", "2", "7", "4", "Eastwick", "4", "2", "6",
                "5", "Ashbury", "4", "-2", "5", "6", "Harrowby", "4", "-4", "3"), texts(position));
        tap(position);
        assertEquals("League Table", title(main));
        main.onBackPressed();

        // Signed in to Twitter, the header shows the profile.
        UserModel user = app().getUserModel();
        // Set on the in-memory user without saveState. The refresh redraws the header from that
        // object.
        user.setTwitterId(42L);
        user.setTwitterUserName("Eve Fan");
        user.setTwitterScreenName("evefan");
        tap(main, R.id.navbar_btn_refresh);
        assertEquals(Arrays.asList("Eve Fan", "@evefan"), texts(main.findViewById(R.id.home_header_content)));
    }

    @Test
    public void homeFixturesEmptyWhenNoMatchIsAheadAndTheCardComesBackWithTheNextOne() throws Exception {
        MainActivity main = openMain();
        View card = page(main, 0).findViewById(R.id.first_fixture_container);
        ViewGroup rows = (ViewGroup) page(main, 0).findViewById(R.id.fixtures_container);
        assertTrue(rows.getChildCount() > 0);
        for (int id = 17; id <= 28; id++) {
            // Moving matches 17 to 28 thirty days back leaves no match ahead in the sample data.
            moveMatch(id, -30);
        }
        skipServices();
        tap(main, R.id.navbar_btn_refresh);
        // INVISIBLE rather than GONE, so the card keeps its space in the layout.
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(0, rows.getChildCount());

        // Only match 23 returns, one day ahead at 20:00, so the card features it as "Tomorrow".
        moveMatch(23, 1);
        tap(main, R.id.navbar_btn_refresh);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(Arrays.asList("Tomorrow", "20:00", "V"), texts(card));
    }

    @Test
    public void fixturesAndResultsListTheTeamAndAllMatchesUnderDayHeaders() throws Exception {
        // These moves happen before openMain, so the first load already shows the Today, Tomorrow
        // and Yesterday labels.
        moveMatch(23, 0);
        moveMatch(28, 1);
        moveMatch(13, -1);
        MainActivity main = openMain();
        tap(main, R.id.navbar_btn_menu);
        tap(main, R.id.btn_menu_fixtures);
        assertEquals(Arrays.asList("Eastwick", "All fixtures"), texts(main.getCurrentFragment().getView().findViewById(R.id.pager_tab)));
        ListView team = (ListView) page(main, 0).findViewById(R.id.listview_fixtures);
        assertEquals(Arrays.asList("Today", "20:00", "V", "Tomorrow", "20:00", "V", "Saturday 23 August 2031", "14:00", "V"), texts(team));
        tap(team.getChildAt(0).findViewById(R.id.first_fixture_container));
        assertEquals("HBF v EWA", title(main));
        main.onBackPressed();

        // All fixtures: the header of the top row's day stays pinned over the list.
        AmazingListView all = (AmazingListView) page(main, 1).findViewById(R.id.listview_fixtures);
        assertEquals(Arrays.asList("Today", "20:00", "V", "Tomorrow", "20:00", "V", "Saturday 23 August 2031", "11:30", "V",
                "14:00", "V"), texts(all).subList(0, 11));
        // Scrolls so row 3 is at the top. The manual draw then runs dispatchDraw, which fills the
        // header through configurePinnedHeader.
        all.setSelection(3);
        idleFor(100);
        all.draw(new Canvas(Bitmap.createBitmap(all.getWidth(), all.getHeight(), Bitmap.Config.ARGB_8888)));
        // Read by reflection because AmazingListView exposes no accessor for its header.
        Field pinned = AmazingListView.class.getDeclaredField("mHeaderView");
        pinned.setAccessible(true);
        // The header shows the day of the row at the top, not the first day in the list.
        assertEquals(Arrays.asList("Saturday 23 August 2031"), texts((View) pinned.get(all)));

        tap(main, R.id.navbar_btn_menu);
        tap(main, R.id.btn_menu_results);
        assertEquals(Arrays.asList("Eastwick", "All results"), texts(main.getCurrentFragment().getView().findViewById(R.id.pager_tab)));
        assertEquals(Arrays.asList("Yesterday", "FT", "3 - 0", "Saturday 17 October 2026", "FT", "1 - 0",
                "Saturday 19 September 2026", "FT", "0 - 1", "Sunday 23 August 2026", "FT", "1 - 2"), texts(page(main, 0)));
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for the whole table
    public void leagueTableListsTheSeasonHighlightsTheTeamAndOpensATeam() throws Exception {
        MainActivity main = openMain();
        tap(main, R.id.navbar_btn_menu);
        tap(main, R.id.btn_menu_league_table);
        ListView table = (ListView) main.getCurrentFragment().getView().findViewById(R.id.listview_league_table);
        // With the tall screen qualifier, all eight teams fit as children at once.
        assertEquals(8, table.getChildCount());
        assertEquals(Arrays.asList("1", "Castlegate", "4", "4", "0", "0", "5", "12"), texts(table.getChildAt(0)));
        assertEquals(Arrays.asList("4", "Eastwick", "4", "2", "0", "2", "2", "6"), texts(table.getChildAt(3)));
        assertEquals(Arrays.asList("8", "Fairhaven", "4", "0", "2", "2", "-4", "2"), texts(table.getChildAt(7)));
        int plain = ((TextView) table.getChildAt(0).findViewById(R.id.txt_team_name)).getCurrentTextColor();
        // Only the followed team's row, in fourth place, gets a different name colour. The row
        // after it shares the plain colour of row 0.
        assertNotEquals(plain, ((TextView) table.getChildAt(3).findViewById(R.id.txt_team_name)).getCurrentTextColor());
        assertEquals(plain, ((TextView) table.getChildAt(4).findViewById(R.id.txt_team_name)).getCurrentTextColor());
        // Position 6 is the seventh row, which must open team 7.
        table.performItemClick(table.getChildAt(6), 6, 0);
        idleFor(500);
        assertEquals("Glenmoor", title(main));
        assertEquals(7, argument(main, Team.TEAM_ID));
    }

    @Test
    public void warningShowsOnComingBackAfterMoreThanTwoSecondsAndOkClosesIt() throws Exception {
        openMain();
        // Drains all queued activity requests, so later null checks see only requests made after
        // this point.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        controller.pause();
        // 1500 ms away is under the two-second limit, so resuming requests nothing.
        idleFor(1500);
        controller.resume();
        assertNull(shadowOf(app()).getNextStartedActivity());

        controller.pause();
        idleFor(2500);
        controller.resume();
        // The app moves on to the warning screen; that move shows no second warning.
        controller.pause();
        Activity warning = startNextActivity();
        assertTrue(warning instanceof WarningActivity);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(texts(warning.getWindow().getDecorView()).get(0).startsWith("Please note\nScores, tables and tweets"));
        // The OK control is a compound view, so the click goes to its inner btn child.
        warning.findViewById(R.id.ok_button).findViewById(R.id.btn).performClick();
        assertTrue(warning.isFinishing());
        controller.resume();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
