/*
 * Runs the app's data-update, live-score, match-status and prediction paths under Robolectric
 * against a local HTTP server loaded from a JSON file, then checks the database, the broadcast
 * actions and the text on screen. Each test saves a user who follows team 1, builds MainActivity,
 * and then alternates UI clicks with runServices or skipServices from AppTestCase. The helpers all
 * act on the main field, so startMain must come first. Reading the broadcasts also clears them, so
 * each call to broadcasts() sees only what was sent since the previous call, and tests call it
 * once to drop earlier actions.
 */
package uk.co.cyterex.premierleague.services;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.holoeverywhere.widget.NumberPicker;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.statics.Match;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data updates, live matches, match status and predictions, through the services as the screens
 * start them, against the stand-in server.
 */
public class UpdatesTest extends AppTestCase {

    private static final String DATA = "src/test/resources/updates-data.json";

    /**
     * Set by startMain; every helper below dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    private MainActivity main;

    /** A user following team 1 opens the app. */
    private void startMain() throws Exception {
        UserModel user = app().getUserModel();
        user.setFollowedTeamId(1);
        // Wrapped in an ArrayList because singletonList is immutable; code that adds or removes
        // notification settings on the stored list would otherwise throw
        // UnsupportedOperationException.
        user.setTeamNotificationSettings(new ArrayList<>(Collections.singletonList(new TeamNotification(1))));
        user.setWizardFinished(true);
        // Saved before the activity is built, so whatever reads the stored user during start-up
        // already sees team 1 and the finished wizard.
        user.saveState();
        // setup() drives the activity through create, start, resume and visible in one call.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idleFor(500);
    }

    /** The actions broadcast since the last call. */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        shadowOf(app()).clearBroadcastIntents();
        return actions;
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches any visible view whose text contains the string, ignoring case, so a label such
        // as "Silva 24'" is also found inside a longer text.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void updateCreatesModifiesAndDestroysRowsThenRefreshesTheScreen() throws Exception {
        startServer(DATA);
        startMain();
        // Start-up service work is skipped here so that the update checked below is the one
        // started by the refresh click.
        skipServices();
        click(R.id.btn_menu_league_table);
        // Discards the broadcasts of start-up and of opening the table.
        broadcasts();

        click(R.id.navbar_btn_refresh);
        runServices();
        idleFor(500);
        DataModel db = app().getDataModel();
        assertTrue(broadcasts().contains(MigrateService.INTENT_ACTION_NEW_DATA));
        assertEquals(3, db.getCurrentVersion());
        assertNotNull(db.getReferee(5));
        assertEquals("Shah", db.getPlayer(87).getLastName());
        assertEquals(9, db.getSeasonTeamStatistic(2).getPoints());
        assertNull(db.getMatchFact(6));
        assertTrue(shows("Brookfield Utd"));
        assertEquals(18, db.getEvent(3001).getMatch().getId());
        // Player 36's new contract without an end date is his actual one, not the older open one.
        assertEquals(11, db.getPlayer(36).getActualContract().getNumber());
        // The new team's row came without a position; the table shows it as 0.
        assertTrue(shows("Ivybridge"));
        assertEquals(0, db.getSeasonTeamStatistic(9).getPosition());

        // A second refresh finds no migration above version 3: the server answers from_version 3,
        // to_version 3 and an empty updates list, so only the no-new-data action is broadcast.
        click(R.id.navbar_btn_refresh);
        runServices();
        List<String> second = broadcasts();
        assertTrue(second.contains(MigrateService.INTENT_ACTION_NO_NEW_DATA));
        assertFalse(second.contains(MigrateService.INTENT_ACTION_NEW_DATA));

        // A new badge whose download is cut short leaves the team's badge as it was.
        File badge = new File(app().getCacheDir(), "team_badges/team_1.png");
        // The badge file must already exist from the first update, otherwise readAllBytes throws
        // NoSuchFileException.
        byte[] before = Files.readAllBytes(badge.toPath());
        // Port 0 lets the system pick a free port; closing the socket at the end of the try ends
        // the accept loop through its IOException.
        try (ServerSocket cutShort = new ServerSocket(0)) {
            answerThenDrop(cutShort);
            // The object has no id field, so add appends it; at version 4 it is the only migration
            // above 3, and its one update points team 1's badge at the socket that breaks off.
            server.add("migrations", "{\"version\": 4, \"updates\": [{\"type\": \"modify\", \"entity_type\": \"Team\", \"entity_id\": 1, "
                    + "\"entity_fields\": {\"emblem_url\": \"http://127.0.0.1:" + cutShort.getLocalPort() + "/team_1.png\"}}]}");
            click(R.id.navbar_btn_refresh);
            runServices();
        }
        // The version still moves to 4 although the download failed; only the badge bytes stay as
        // they were.
        assertEquals(4, db.getCurrentVersion());
        assertArrayEquals(before, Files.readAllBytes(badge.toPath()));
    }

    /** Answers each request with the start of a chunked body, then drops the connection. */
    private static void answerThenDrop(final ServerSocket socket) {
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    final Socket client = socket.accept();
                    Thread answering = new Thread(() -> {
                        try (Socket c = client) {
                            // One read of up to 4096 bytes takes in the request line and headers
                            // of a small GET; the request is not parsed.
                            c.getInputStream().read(new byte[4096]);
                            // The chunk size 400 is hexadecimal, so 1024 bytes are announced but
                            // only 3 follow before the socket closes, which the client sees as an
                            // early end of the body.
                            c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes("US-ASCII"));
                        } catch (IOException e) {
                            // the client went away
                        }
                    });
                    // Daemon threads do not keep the JVM alive after the test.
                    answering.setDaemon(true);
                    answering.start();
                }
            } catch (IOException e) {
                // the socket was closed
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    /** Opens a match from the home screen's fixtures, as the user does. */
    private void openMatch(int matchId) {
        // findViewWithTag compares with equals, so the view must carry the boxed Integer id; when
        // no view has it, the call returns null and performClick throws.
        main.getWindow().getDecorView().findViewWithTag(matchId).performClick();
        idleFor(500);
    }

    @Test
    public void liveResultsAndMatchStatusReachTheDatabaseAndTheMatchScreen() throws Exception {
        startServer(DATA);
        startMain();
        // Here the start-up services run, so the live results for match 18 reach the database
        // without any click.
        runServices();
        DataModel db = app().getDataModel();
        Match match = db.getMatch(18);
        assertEquals(Integer.valueOf(Match.STATUS_FIRST_HALF), match.getPeriod());
        assertEquals(Integer.valueOf(30), match.getMinutes());
        assertEquals(1, (int) match.getHomeTeamScore());
        assertEquals(0, (int) match.getAwayTeamScore());

        openMatch(18);
        // Discards earlier broadcasts so the check below sees only those sent after opening match
        // 18.
        broadcasts();
        runServices();
        assertTrue(broadcasts().contains(MatchStatusService.INTENT_MATCH_STATUS_OK));
        match = db.getMatch(18);
        assertEquals(58, (int) match.getHomeTeamPossession());
        assertEquals(7, (int) match.getAwayTeamFouls());
        assertEquals("Goal! Marco Silva scores", match.getLastEvent(app()).getComment());
        assertEquals("Silva", db.getMatchGoalsForTeam(match, db.getTeam(3)).get(0).getPlayer(app()).getLastName());
        assertEquals(4, db.getMatchPlayers(match).size());
        assertTrue(shows("Goal! Marco Silva scores"));
        assertTrue(shows("Silva 24'"));

        // The goal is disallowed: the next status marks the stored goal deleted.
        JsonObject status = server.list("matches").get(1).getAsJsonObject();
        status.getAsJsonObject("home_team").getAsJsonArray("goals").get(0).getAsJsonObject().addProperty("deleted", 1);
        server.add("matches", status.toString());
        click(R.id.navbar_btn_refresh);
        runServices();
        assertTrue(db.getMatchGoalsForTeam(match, db.getTeam(3)).isEmpty());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String percentages() {
        // Home, draw and away shares joined with slashes, for example 50/25/25.
        return text(R.id.txt_home_team_win_value) + "/" + text(R.id.txt_draw_value) + "/" + text(R.id.txt_away_team_win_value);
    }

    /** Opens match 17's prediction screen from the match screen and sets the pickers to 2 - 1. */
    private void predictTwoOne() {
        openMatch(17);
        click(R.id.btn_bottom_prediction_ref);
        ((NumberPicker) main.findViewById(R.id.picker_home_team_score)).setValue(2);
        ((NumberPicker) main.findViewById(R.id.picker_away_team_score)).setValue(1);
    }

    @Test
    public void predictionIsSavedOnTheServerAndTheCrowdSharesAreShown() throws Exception {
        startServer(DATA);
        startMain();
        skipServices();
        predictTwoOne();
        // Loads the crowd's predictions for match 17 before anything is sent.
        runServices();
        // One home win, one draw, one away win: each share rounds up to 34, the excess comes off home.
        assertEquals("32/34/34", percentages());

        click(R.id.btn_submit_prediction);
        runServices();
        // The server counts each prediction by the sign of home minus away score; the sent 2 - 1
        // adds a fourth prediction, a home win, to one of each, giving 2/4, 1/4 and 1/4.
        assertEquals("50/25/25", percentages());
        UserModel.UserMatchPrediction saved = app().getUserModel().getMatchPrediction(17);
        assertEquals(2, saved.predicted_home_team_score);
        assertEquals(1, saved.predicted_away_team_score);
        // The server rebuilds each stored prediction with keys in the order login, match_id,
        // home_team_score, away_team_score, which this exact text depends on.
        assertTrue(server.list("predictions").toString().contains(
                "{\"login\":\"device-1\",\"match_id\":17,\"home_team_score\":2,\"away_team_score\":1}"));

        main.onBackPressed();
        idleFor(500);
        skipServices();
        assertTrue(shows("My prediction: 2 - 1, Ashbury to win"));
        click(R.id.btn_bottom_prediction_ref);
        assertEquals(2, ((NumberPicker) main.findViewById(R.id.picker_home_team_score)).getValue());
        assertEquals(1, ((NumberPicker) main.findViewById(R.id.picker_away_team_score)).getValue());
    }

    @Test
    public void serverDownGivesTheErrorBroadcasts() throws Exception {
        // No server was started, so every request of the services fails.
        startMain();
        runServices();
        List<String> actions = broadcasts();
        assertTrue(actions.contains(MatchStatusService.INTENT_LIVE_MATCHES_ERROR));
        assertTrue(actions.contains(MigrateService.INTENT_ACTION_NO_NEW_DATA));
        // The data version stays at 1 because no update arrived.
        assertEquals(1, app().getDataModel().getCurrentVersion());

        predictTwoOne();
        runServices();
        click(R.id.btn_submit_prediction);
        runServices();
        actions = broadcasts();
        assertTrue(actions.contains(MatchStatusService.INTENT_MATCH_STATUS_ERROR));
        assertTrue(actions.contains(MatchStatusService.INTENT_GET_PREDICTION_ERROR));
        assertTrue(actions.contains(MatchStatusService.INTENT_SEND_MATCH_PREDICTION_ERROR));
        // A prediction that could not be sent is not kept in the user model.
        assertNull(app().getUserModel().getMatchPrediction(17));
    }
}
