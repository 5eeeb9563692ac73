/*
 * Checks the statistics on the home screen and the stats pages against the shipped database and
 * the server's data file, including how tied values share a position. openMain() starts the server
 * and saves team 6 as followed before building the activity, then idles so the screens fill.
 * row(), header() and ranking() turn views into strings such as "1st Joel Parry 3", so the
 * assertions compare plain text. Tied rows are compared as sets because the test doesn't fix their
 * order. The last test runs the services to apply a data update and then reads the ranking again.
 */
package uk.co.cyterex.premierleague.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Statistics on the shipped database: its season statistics have a three-way tie on 3 goals
 * (players 33, 35, 46) and teams 3 and 6 level on 74 tackles. The user follows team 6.
 */
public class StatisticsTest extends AppTestCase {

    private MainActivity main;

    @Test
    public void homeShowsTopPlayersAndTheScorersRankingSharesTiedPositions() throws Exception {
        openMain();
        ViewGroup top = (ViewGroup) main.findViewById(R.id.top_players_container);
        // Any of the three tied scorers may lead, so the name is matched against all three.
        assertTrue(row(top.getChildAt(0)), row(top.getChildAt(0)).matches("Leading scorer: (Joel Parry|Leon Reid|Tomas Zeman) 3"));
        assertTrue(row(top.getChildAt(1)), row(top.getChildAt(1)).matches("Most assists: .+ 3"));

        top.getChildAt(0).performClick();
        List<String> ranking = ranking();
        assertEquals(10, ranking.size());
        // Three players share 1st on 3 goals, so the next row is 4th, not 2nd.
        assertEquals(set("1st Joel Parry 3", "1st Leon Reid 3", "1st Tomas Zeman 3"), new HashSet<String>(ranking.subList(0, 3)));
        assertTrue(ranking.get(3), ranking.get(3).matches("4th .+ 2"));
    }

    @Test
    public void statsPagesShowLeagueTotalsAndLeadersAndTheTeamRankingMarksTheFollowedTeam() throws Exception {
        openMain();
        main.findViewById(R.id.btn_menu_stats).performClick();
        idleFor(1000);
        View attack = page("Goals scored in the league");
        View defence = page("Tackles made in the league");
        View fouls = page("Fouls committed in the league");
        // The page header holds the league total, 41, and the first leader row shows the top team.
        assertEquals("41 Most goals scored: Castlegate City 10", header(attack) + " " + row(rows(attack).getChildAt(0)));
        assertTrue(row(rows(attack).getChildAt(4)).matches("Top scorers: (Joel Parry|Leon Reid|Tomas Zeman) 3"));
        assertEquals("630 Most tackles (teams): Harrowby Forest 88", header(defence) + " " + row(rows(defence).getChildAt(0)));
        assertEquals("404 Most fouls (teams): Brookfield United 58", header(fouls) + " " + row(rows(fouls).getChildAt(0)));

        rows(defence).getChildAt(0).performClick();
        List<String> ranking = ranking();
        assertEquals(Arrays.asList("1st Harrowby Forest 88", "2nd Eastwick Albion 85", "3rd Brookfield United 82", "4th Dunmore Athletic 79",
                "5th Glenmoor Wanderers 77"), ranking.subList(0, 5));
        // Castlegate and Fairhaven tie on 74 and both rank 6th, so the next row is 8th. Fairhaven,
        // the followed team 6, is the highlighted row.
        assertEquals(set("6th Castlegate City 74", "6th Fairhaven Town 74 followed"), new HashSet<String>(ranking.subList(5, 7)));
        assertEquals("8th Ashbury Rovers 71", ranking.get(7));
    }

    @Test
    public void dataUpdateOfAStatisticChangesTheRanking() throws Exception {
        openMain();
        ((ViewGroup) main.findViewById(R.id.top_players_container)).getChildAt(0).performClick();
        // Before the services run, the third row is still part of the three-way tie for 1st.
        assertTrue(ranking().get(2).matches("1st .+ 3"));

        // The MigrateService started on resume fetches the data file's migration: player 35 now has 4 goals.
        runServices();
        List<String> ranking = ranking();
        assertEquals("1st Leon Reid 4", ranking.get(0));
        // With 4 goals, Leon Reid is alone in 1st, the other two share 2nd, and the next row is
        // 4th.
        assertEquals(set("2nd Joel Parry 3", "2nd Tomas Zeman 3"), new HashSet<String>(ranking.subList(1, 3)));
        assertTrue(ranking.get(3), ranking.get(3).startsWith("4th"));
    }

    private void openMain() throws Exception {
        startServer("src/test/resources/statistics-data.json");
        app().getUserModel().setFollowedTeamId(6);
        app().getUserModel().saveState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
    }

    /** The statistics page whose header has the given title. */
    private View page(String title) {
        // Only pages the pager has created are its children, so a page that hasn't been built yet
        // fails the lookup.
        ViewGroup pager = (ViewGroup) main.getCurrentFragment().getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.group_stats_header_title).equals(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String header(View page) {
        return text(page, R.id.group_stats_header_number);
    }

    private static ViewGroup rows(View page) {
        return (ViewGroup) page.findViewById(R.id.group_stats_data_container);
    }

    /** A leader row as "title: name value". */
    private static String row(View row) {
        return text(row, R.id.txt_title) + ": " + text(row, R.id.txt_name) + " " + text(row, R.id.txt_points);
    }

    /** The shown ranking, each row as "position name value", and " followed" on a highlighted row. */
    private List<String> ranking() {
        // Idling 1000 ms first lets the list reflect an update just applied. Rows are built
        // through the adapter with no recycled view, and a player row shows the player's name
        // while a team row shows the team's. The highlight is read from the team name view's
        // colour, so every row layout must contain that view.
        idleFor(1000);
        ListView list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.listview_ranking);
        ListAdapter adapter = list.getAdapter();
        int highlight = main.getResources().getColor(R.color.blue_text);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView team = (TextView) row.findViewById(R.id.statistics_ranking_txt_team_name);
            TextView player = (TextView) row.findViewById(R.id.statistics_ranking_txt_name);
            rows.add(text(row, R.id.statistics_ranking_txt_position) + " " + (player != null ? player : team).getText() + " "
                    + text(row, R.id.statistics_ranking_txt_value) + (team.getCurrentTextColor() == highlight ? " followed" : ""));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }
}
