/*
 * Walks the team, squad, player, match, form and line-up screens the way a user reaches them from
 * the main screen, and asserts the texts each one shows. startMain() starts the server, saves a
 * user who follows and is notified about team 1, and builds the activity through a controller that
 * leave() tears down after each test. views() and texts() search a view tree in layout order, and
 * texts() keeps only shown TextViews. Both tap() overloads click and then idle, so screen() reads
 * the fragment now on top. Some tests change the Contract table or the shared preferences before
 * opening the screen that reads them.
 */
package uk.co.cyterex.premierleague.fragments;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.statics.Contract;
import uk.co.cyterex.premierleague.utils.SelectTeamHorizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teams, team, squad, player, match and form screens on the shipped database, opened the way the
 * user gets there from the main screen of a user who follows Ashbury (team 1).
 */
public class TeamAndMatchScreensTest extends AppTestCase {

    /**
     * startMain() sets this controller, every test calls startMain() first, and leave() pauses,
     * stops and destroys the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void startMain() throws Exception {
        // The server knows match 17 as live in the first half; services run only where a test says.
        startServer("src/test/resources/browse-matches.json");
        UserModel user = app().getUserModel();
        user.setFollowedTeamId(1);
        user.setTeamNotificationSettings(Collections.singletonList(new TeamNotification(1)));
        user.setWizardFinished(true);
        user.saveState();
        // The user is saved before setup, since the activity reads the followed team when it is
        // built.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        skipServices();
    }

    /** Leaving the app stops the match countdown's timer thread. */
    @After
    public void leave() {
        // This runs after every test, so a test that skipped startMain() would fail here with a
        // null controller.
        controller.pause().stop().destroy();
    }

    private View screen() {
        return main.getCurrentFragment().getView();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.navbar_title_full)).getText().toString();
    }

    /** The views with this id under root, in screen order. */
    private static List<View> views(View root, int id) {
        // The search is depth-first with the parent before its children, so results follow layout
        // order, and root itself counts when its id matches. Given View.NO_ID, it finds the views
        // that have no id.
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The texts of the shown views with this id under root. */
    private static List<String> texts(View root, int id) {
        // Hidden views are skipped, so one id can hold several values and only the visible ones
        // count; every shown match must be a TextView.
        List<String> texts = new ArrayList<String>();
        for (View view : views(root, id)) {
            if (view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The goal scorer lines of one side of the match screen. */
    private List<String> scorers(int side) {
        // side is the id of one side's container, and every child of its scorers group is a
        // TextView line.
        ViewGroup lines = (ViewGroup) screen().findViewById(side).findViewById(R.id.team_shooters);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            texts.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** Taps the view with this id and tag (a row's match id) on the current screen. */
    private void tap(int id, Object tag) {
        // The first view with this id whose tag equals the given one is clicked, then 500 ms are
        // idled; if nothing matches, the test fails.
        for (View view : views(screen(), id)) {
            if (tag.equals(view.getTag())) {
                view.performClick();
                idleFor(500);
                return;
            }
        }
        throw new AssertionError("no view with tag " + tag);
    }

    private void tap(int id) {
        screen().findViewById(id).performClick();
        idleFor(500);
    }

    /** Menu, Teams, then the carousel moved on by some teams from the followed one, and a tap on the team shown. */
    private void openTeam(int moves, String label) {
        main.findViewById(R.id.btn_menu_teams).performClick();
        idleFor(500);
        assertEquals("#ASH", text(R.id.txt_team_label));
        SelectTeamHorizontal carousel = (SelectTeamHorizontal) screen().findViewById(R.id.widget_select_team);
        // Because the carousel is a ring, a negative move goes left of the followed team: -1
        // reaches Harrowby and 1 reaches Brookfield.
        carousel.setSelection(moves);
        idle();
        assertEquals(label, text(R.id.txt_team_label));
        // The click passes the selected view at the same position the carousel was moved to.
        carousel.performItemClick(carousel.getSelectedView(), moves, 0);
        idle();
    }

    /** Menu, Results, then Ashbury's latest result: Eastwick 3-0 Ashbury (match 13). */
    private void openEastwickAshbury() {
        main.findViewById(R.id.btn_menu_results).performClick();
        idleFor(500);
        tap(R.id.first_fixture_container, 13);
    }

    @Test
    public void teamsCarouselOpensTheTeamPageAndItsNextFixture() throws Exception {
        startMain();
        // The carousel is a ring starting on the followed team, Ashbury; the one to its left is Harrowby.
        openTeam(-1, "#HBF");
        assertEquals("Harrowby", title());
        assertEquals(Arrays.asList("Founded: 1898", "Stadium: Oakwood Park (36 600)", "Nickname: The Foresters",
                "Last season: 4th", "Manager: Chris Fallon"), Arrays.asList(text(R.id.txt_est), text(R.id.txt_stadium),
                text(R.id.txt_nick), text(R.id.txt_last_season), text(R.id.txt_manager)));
        View grid = screen().findViewById(R.id.stats_cointainer);
        // The team grid holds 12 values, and the first one, "3", is its goals.
        assertEquals(12, texts(grid, R.id.txt_value).size());
        assertEquals("Goals", texts(grid, R.id.txt_desc).get(0));
        assertEquals("3", texts(grid, R.id.txt_value).get(0));
        // Table positions 4 to 8 around Harrowby (6th).
        assertEquals(Arrays.asList("Eastwick", "Ashbury", "Harrowby", "Glenmoor", "Fairhaven"),
                texts(screen(), R.id.current_position_txt_team_name));
        assertEquals("Glenmoor", text(R.id.txt_team_name));
        assertEquals("Sun 24 Aug @ 15:30", text(R.id.txt_match_date));

        tap(R.id.btn_next_fixture);
        assertTrue(main.getCurrentFragment() instanceof MatchFragment);
        assertEquals("HBF v GLW", title());
    }

    /**
     * The tall screen lets the list lay out every squad row as a child view, which texts() needs
     * because it walks views, not the adapter.
     */
    @Test
    @Config(qualifiers = "h1000dp") // tall enough for the whole squad
    public void squadListsPlayersByPositionThenNumberAndOpensThePlayer() throws Exception {
        startMain();
        // Callum Irwin (contract 22) now wears 6, so he follows Dan Jarvis (5), stored after him.
        RuntimeExceptionDao<Contract, Integer> contracts = app().getDataModel().getRuntimeExceptionDao(Contract.class);
        // The change is saved before the squad opens, so sorting by position and then number puts
        // Irwin's 6 after Jarvis's 5.
        Contract irwin = contracts.queryForId(22);
        irwin.setNumber(6);
        contracts.update(irwin);
        openTeam(1, "#BRU");
        tap(R.id.btn_team_squad);
        assertEquals("Squad", title());
        assertEquals("Brookfield United", text(R.id.txt_team));
        ListView list = (ListView) screen().findViewById(R.id.listview_squad);
        assertEquals(Arrays.asList("1 Ben Hughes", "5 Dan Jarvis", "6 Callum Irwin", "8 Elliot Keane", "10 Femi Lawal",
                "9 George Mason"), texts(list, R.id.txt_name));
        assertEquals(Arrays.asList("Goalkeeper", "Defender", "Defender", "Midfielder", "Midfielder", "Striker"),
                texts(list, R.id.txt_pos));
        // Each position group that has players gets one header.
        assertEquals(Arrays.asList("Goalkeepers", "Defenders", "Midfielders", "Forwards"), texts(list, R.id.txt_header));

        // Row 5 is George Mason, the only striker.
        list.performItemClick(list.getChildAt(5), 5, 0);
        idleFor(500);
        assertEquals("Player", title());
        assertEquals(Arrays.asList("George Mason", "Striker", "Squad no.: 9"),
                Arrays.asList(text(R.id.txt_fullname), text(R.id.txt_position), text(R.id.txt_squad_no)));
        assertEquals(Arrays.asList("Joined club: 1 Jul 2021", "Nationality: Sweden", "Date of birth: 23 Mar 1990", "Height: 1.83m"),
                Arrays.asList(text(R.id.txt_joined_club), text(R.id.txt_nationality), text(R.id.txt_dob), text(R.id.txt_height)));
        // A forward's statistics: shooting accuracy and dribbles are shares of his shots and dribbles.
        View grid = screen().findViewById(R.id.player_stat_container);
        assertEquals("Shooting accuracy", texts(grid, R.id.txt_desc).get(3));
        // The fourth value, 50, is the shooting accuracy named by the fourth description.
        assertEquals(Arrays.asList("4", "2", "2", "50", "0", "70", "4", "2", "0"), texts(grid, R.id.txt_value));
    }

    @Test
    public void pastMatchShowsScoreScorersStatisticsAndFacts() throws Exception {
        startMain();
        openEastwickAshbury();
        assertEquals("EWA v ASH", title());
        assertEquals("Sat 21 Nov - 11:30, Harbour Ground", text(R.id.txt_date_time_location));
        assertEquals(Arrays.asList("3 - 0", "Full time", "3 - 0"),
                Arrays.asList(text(R.id.txt_score), text(R.id.txt_match_time), text(R.id.txt_match_result_summary)));
        assertFalse(screen().findViewById(R.id.prematch_header_counter).isShown());
        // Eastwick, the home side, scored all three goals, so Ashbury's side lists no lines.
        assertEquals(Arrays.asList("Gray 24'", "Dunn 53'", "Evans 83'"), scorers(R.id.left_side_shooters_ref));
        assertEquals(Collections.emptyList(), scorers(R.id.right_side_shooters_ref));
        View statistics = screen().findViewById(R.id.stat_match_widget);
        assertEquals(Arrays.asList("51%", "5", "6", "496", "376", "1", "9", "15", "1", "0"), texts(statistics, R.id.txt_stat_left));
        assertEquals(Arrays.asList("49%", "1", "7", "513", "379", "0", "8", "10", "3", "0"), texts(statistics, R.id.txt_stat_right));

        assertFalse(screen().findViewById(R.id.match_preview_containter).isShown());
        ViewPager facts = (ViewPager) screen().findViewById(R.id.match_facts_view_pager);
        assertEquals(3, facts.getAdapter().getCount());
        ((CirclePageIndicator) screen().findViewById(R.id.match_facts_pager_indicator)).setCurrentItem(2);
        // Moving the indicator to item 2 moves the pager with it.
        assertEquals(2, facts.getCurrentItem());
        assertEquals("These sides have met four times since 2022.", texts(facts, R.id.txt_description).get(2));
        // A played match with no stored prediction shows "No prediction", whereas an upcoming one
        // shows "Add your prediction".
        assertEquals("No prediction", text(R.id.txt_name));
    }

    @Test
    public void upcomingMatchCountsDownUntilTheServerReportsItLive() throws Exception {
        startMain();
        // The home screen features Ashbury's next fixture: Ashbury v Dunmore, 23 Aug 2031 11:30 UTC.
        tap(R.id.first_fixture_container, 17);
        assertEquals("ASH v DUN", title());
        assertEquals("v", text(R.id.txt_score));
        // This is the number of whole days to kick-off by the real clock, cut down by integer
        // division, so the expectation moves with the date the test runs.
        long days = (1945251000000L - System.currentTimeMillis()) / (24 * 3600 * 1000L);
        assertEquals(String.valueOf(days), text(R.id.counter_number_days));
        assertTrue(screen().findViewById(R.id.prematch_header_counter).isShown());
        assertFalse(screen().findViewById(R.id.match_status_container).isShown());
        assertTrue(screen().findViewById(R.id.match_preview_containter).isShown());
        assertFalse(screen().findViewById(R.id.match_facts_containter).isShown());
        assertEquals("Add your prediction", text(R.id.txt_name));

        // The match status the screen asked for says first half, 46 minutes played, 1-0.
        runServices();
        assertFalse(screen().findViewById(R.id.prematch_header_counter).isShown());
        assertEquals(Arrays.asList("1 - 0", "45'+2'", "1 - 0"),
                Arrays.asList(text(R.id.txt_score), text(R.id.txt_match_time), text(R.id.txt_match_result_summary)));
        assertEquals(Arrays.asList("Grant 13'"), scorers(R.id.left_side_shooters_ref));
        assertEquals("58%", texts(screen().findViewById(R.id.stat_match_widget), R.id.txt_stat_left).get(0));
        assertTrue(screen().findViewById(R.id.match_facts_containter).isShown());
        assertEquals("No prediction", text(R.id.txt_name));
    }

    @Test
    public void formListsEachTeamsCurrentFormAndTheHeadToHead() throws Exception {
        startMain();
        openEastwickAshbury();
        tap(R.id.btn_bottom_current_form_ref);
        // Newest first; the result strip runs from the oldest game to the newest.
        assertEquals("Eastwick current form", text(R.id.txt_team_form));
        assertEquals(Arrays.asList("1 - 0", "0 - 1", "1 - 2"), texts(screen().findViewById(R.id.match_cointainer), R.id.txt_result));
        // The strip runs oldest to newest while the list above runs newest first, so the strip's
        // last letter belongs to the list's first match.
        assertEquals(Arrays.asList("L", "L", "W"), texts(screen().findViewById(R.id.match_results), R.id.txt_result));
        tap(R.id.img_team_right);
        assertEquals("Ashbury current form", text(R.id.txt_team_form));
        assertEquals(Arrays.asList("2 - 2", "1 - 1", "2 - 1"), texts(screen().findViewById(R.id.match_cointainer), R.id.txt_result));
        assertEquals(Arrays.asList("W", "D", "D"), texts(screen().findViewById(R.id.match_results), R.id.txt_result));

        main.onBackPressed();
        idle();
        tap(R.id.btn_bottom_head_to_head_ref);
        assertEquals("Head to head", text(R.id.txt_team_form));
        assertEquals(Arrays.asList("3 - 1", "0 - 1", "2 - 2", "1 - 0"), texts(screen().findViewById(R.id.match_cointainer), R.id.txt_result));
        // Head to head is read from the left team's side; switching sides turns each W into L and
        // back while draws stay.
        assertEquals(Arrays.asList("W", "D", "L", "L"), texts(screen().findViewById(R.id.match_results), R.id.txt_result));
        tap(R.id.img_team_right);
        assertEquals(Arrays.asList("L", "D", "W", "W"), texts(screen().findViewById(R.id.match_results), R.id.txt_result));
    }

    @Test
    public void lineUpsListEachTeamOpenThePlayerAndHintOnce() throws Exception {
        startMain();
        openEastwickAshbury();
        tap(R.id.btn_bottom_team_lineup_ref);
        assertEquals("Line-ups", title());
        // The hint popup shows on the first visit to the line-ups, and its OK button closes it.
        PopupWindow hint = shadowOf(app()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        View team = screen().findViewById(R.id.match_cointainer);
        assertEquals(Arrays.asList("1 Aaron Bell", "4 Bruno Costa", "5 Connor Dunn", "8 Dylan Evans", "9 Felix Gray", "10 Ethan Ford"),
                texts(team, R.id.txt_name));
        // Substitutes get their own header after the four position groups.
        assertEquals(Arrays.asList("Goalkeepers", "Defenders", "Midfielders", "Forwards", "Substitutes"), texts(team, R.id.txt_header));
        tap(R.id.img_team_right);
        assertEquals(Arrays.asList("1 Owen Barker", "4 Luke Carter", "5 Ryan Doherty", "8 Jack Ellis", "9 Adam Grant", "10 Sam Fowler"),
                texts(team, R.id.txt_name));
        hint.getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse(hint.isShowing());

        // The player rows carry no id, only the player id as their tag.
        tap(View.NO_ID, 11); // the row of Owen Barker (player 11)
        assertEquals("Owen Barker", text(R.id.txt_fullname));
        // A goalkeeper's statistics: saves inside the box are 10 of 16, distribution 41 of 54.
        View grid = screen().findViewById(R.id.player_stat_container);
        assertEquals("Save percentage", texts(grid, R.id.txt_desc).get(5));
        // 62 is 10 of 16 (62.5) and 75 is 41 of 54 (75.9), so these shares are cut down to whole
        // numbers, not rounded.
        assertEquals(Arrays.asList("4", "0", "7", "10", "6", "62", "0", "10", "75"), texts(grid, R.id.txt_value));
        // Two Backs go from the player screen to the line-ups, then to the match screen shown
        // again.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        // Shown again, the match screen listens for its match status once, not once per showing.
        int receivers = 0;
        // The loop counts registered receivers whose class is nested in MatchFragment; finding
        // one, not two, shows that a second showing doesn't register again.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            receivers += wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == MatchFragment.class ? 1 : 0;
        }
        assertEquals(1, receivers);
        tap(R.id.btn_bottom_team_lineup_ref);
        assertEquals("Line-ups", title());
        // The latest popup is still the one from the first visit, so the hint wasn't shown again.
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());

        // A signed-in user composes from the screen of a player without a contract: no starting text.
        RuntimeExceptionDao<Contract, Integer> contracts = app().getDataModel().getRuntimeExceptionDao(Contract.class);
        // Deleting contract 11 leaves Owen Barker with no contract, and the stored token signs the
        // user in.
        contracts.deleteById(11);
        app().getSharedPreferences("premierleague2prefs", 0).edit().putString("twitterAccessTokenToken", "10-t")
                .putString("twitterAccessTokenSecret", "s").commit();
        tap(R.id.img_team_right);
        tap(View.NO_ID, 11);
        assertEquals("Owen Barker", text(R.id.txt_fullname));
        main.findViewById(R.id.navbar_btn_compose).performClick();
        // The compose intent's data carries a "text" query parameter, which is empty here.
        assertEquals("", Uri.parse(shadowOf(main).getNextStartedActivity().getDataString()).getQueryParameter("text"));
    }
}
