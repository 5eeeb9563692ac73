/*
 * Opens Settings from the menu for a user saved with a followed team and a list of notified teams.
 * It checks how picking, adding and deleting teams change both the saved user and the rows shown.
 * openSettings() saves the user before building the activity, because setup reads the saved state.
 * tap() and pick() idle after each action so the next lookup sees the new screen. notified() reads
 * the notification list back in stored order, and the assertions rely on that order.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.utils.SelectTeamHorizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestCase {

    /**
     * openSettings() sets this and every helper reads views from it, so each test calls
     * openSettings() first.
     */
    private MainActivity main;

    /**
     * Opens Settings from the menu for a user who follows the given team and gets the
     * notifications of the teams listed.
     */
    private void openSettings(int team, int... notified) {
        UserModel user = app().getUserModel();
        user.setFollowedTeamId(team);
        List<TeamNotification> list = new ArrayList<TeamNotification>();
        for (int id : notified) {
            list.add(new TeamNotification(id));
        }
        user.setTeamNotificationSettings(list);
        user.setWizardFinished(true);
        user.saveState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navbar_btn_menu).performClick();
        tap(R.id.btn_menu_settings);
        skipServices();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling 500 ms lets the screen change started by the click finish before the next lookup.
        idleFor(500);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the team in the pick-team carousel. */
    private void pick(int teamId) {
        SelectTeamHorizontal gallery = (SelectTeamHorizontal) main.findViewById(R.id.widget_select_team);
        SelectTeamHorizontal.Adapter adapter = (SelectTeamHorizontal.Adapter) gallery.getAdapter();
        // The loop clicks the first position whose team has this id, passing the position as the
        // id too; a team that isn't offered fails the test.
        for (int p = 0; p < adapter.getTeamCount(); p++) {
            if (adapter.getTeam(p).getId() == teamId) {
                gallery.performItemClick(null, p, p);
                idle();
                return;
            }
        }
        fail("team " + teamId + " not offered");
    }

    /**
     * The ids come in stored order, so "[3, 2]" also checks that a new entry is appended at the
     * end.
     */
    private List<Integer> notified() {
        List<Integer> ids = new ArrayList<Integer>();
        for (TeamNotification n : app().getUserModel().getTeamNotificationSettings()) {
            ids.add(n.getTeamId());
        }
        return ids;
    }

    private ViewGroup rows() {
        return (ViewGroup) main.findViewById(R.id.settings_manage_notifications_container);
    }

    @Test
    public void pickTeamSwapsTheFollowedTeamAndLeavingSendsTheUser() throws Exception {
        startServer("src/test/resources/settings.json");
        openSettings(1, 1, 3);
        assertEquals("Ashbury Rovers", text(R.id.settings_txt_current_team));

        tap(R.id.settings_btn_pick_team);
        pick(2);
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        assertEquals("Brookfield United", text(R.id.settings_txt_current_team));
        assertEquals(Integer.valueOf(2), app().getUserModel().getFollowedTeamId());
        // Following 2 instead of 1 drops team 1's notification and appends team 2's, leaving two
        // rows.
        assertEquals("[3, 2]", notified().toString());
        assertEquals(2, rows().getChildCount());

        // "#BPL" follows no team and adds no notification.
        tap(R.id.settings_btn_pick_team);
        // Team -1 is the #BPL entry, so team 2's notification goes and nothing is added.
        pick(-1);
        assertEquals(main.getString(R.string.header_bpl), text(R.id.settings_txt_current_team));
        assertEquals("[3]", notified().toString());

        // Leaving Settings sends the changed user.
        tap(R.id.btn_menu_header);
        // Running the services sends exactly one user record, carrying the TestApp login, team -1
        // and only team 3's notification.
        runServices();
        assertEquals(1, server.list("users").size());
        JsonObject sent = server.list("users").get(0).getAsJsonObject();
        assertEquals("device-1", sent.get("login").getAsString());
        assertEquals(-1, sent.get("team_id").getAsInt());
        assertEquals("[{\"team_id\":3}]", sent.get("notification_settings").toString());
    }

    @Test
    public void addAnotherTeamOffersOnlyTeamsNotListed() {
        openSettings(1, 1, 3);
        tap(R.id.settings_btn_add_another_team);
        SelectTeamHorizontal.Adapter adapter = (SelectTeamHorizontal.Adapter)
                ((SelectTeamHorizontal) main.findViewById(R.id.widget_select_team)).getAdapter();
        List<Integer> offered = new ArrayList<Integer>();
        for (int p = 0; p < adapter.getTeamCount(); p++) {
            offered.add(adapter.getTeam(p).getId());
        }
        // Six teams are offered; the listed teams 1 and 3 and the #BPL entry -1 are left out.
        assertEquals(6, offered.size());
        assertFalse(offered.contains(1) || offered.contains(3) || offered.contains(-1));

        pick(5);
        // The added team is appended after the listed ones, becomes the third row and leaves the
        // followed team unchanged.
        assertEquals("[1, 3, 5]", notified().toString());
        assertEquals(Integer.valueOf(1), app().getUserModel().getFollowedTeamId());
        assertEquals("Eastwick Albion", ((TextView) rows().getChildAt(2).findViewById(R.id.setting_team_name)).getText().toString());
    }

    @Test
    public void longPressDeletesTickedTeams() {
        openSettings(1, 1, 3, 5);
        View confirm = main.findViewById(R.id.navbar_mode_settings_delete_mode_confirm);

        // A long press enters delete mode; its release ticks the pressed row.
        rows().getChildAt(0).performLongClick();
        rows().getChildAt(0).performClick();
        // Navbar mode 1 is delete mode, and 0, as asserted after confirming or leaving, is the
        // normal mode.
        assertEquals(1, main.getNavbarMode());
        assertEquals("Delete items: 1", text(R.id.navbar_mode_settings_delete_mode_msg));
        rows().getChildAt(2).performClick();
        assertEquals("Delete items: 2", text(R.id.navbar_mode_settings_delete_mode_msg));
        // Unticking every row leaves nothing to delete.
        rows().getChildAt(0).performClick();
        rows().getChildAt(2).performClick();
        assertEquals("Delete items: 0", text(R.id.navbar_mode_settings_delete_mode_msg));
        // With nothing ticked, the confirm button is disabled.
        assertFalse(confirm.isEnabled());

        rows().getChildAt(1).performClick();
        assertTrue(confirm.isEnabled());
        // Only row 1, team 3, is ticked, so [1, 3, 5] becomes [1, 5].
        tap(R.id.navbar_mode_settings_delete_mode_confirm);
        assertEquals(0, main.getNavbarMode());
        assertEquals("[1, 5]", notified().toString());
        assertEquals(2, rows().getChildCount());

        // Cancel and Back leave the mode and keep the teams.
        rows().getChildAt(0).performLongClick();
        rows().getChildAt(0).performClick();
        tap(R.id.navbar_mode_settings_delete_mode_cancel);
        assertEquals(0, main.getNavbarMode());
        rows().getChildAt(1).performLongClick();
        rows().getChildAt(1).performClick();
        // Back leaves delete mode but stays on Settings, and the tick is cleared.
        main.onBackPressed();
        assertEquals(0, main.getNavbarMode());
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        assertEquals("[1, 5]", notified().toString());
        assertFalse(((CheckBox) rows().getChildAt(1).findViewById(R.id.settings_team_checkbox)).isChecked());
    }

    @Test
    public void reportIssueAndRateStartIntents() {
        openSettings(1, 1);
        tap(R.id.settings_btn_report_issue);
        // getNextStartedActivity hands back intents in start order, so each one is read right
        // after its tap.
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.settings_report_issue_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(R.id.settings_btn_rate_this_app);
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=uk.co.cyterex.premierleague", market.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsAndPrivacy() {
        openSettings(1, 1);
        // The version is set before About opens, since the screen reads it when shown.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.1.5";
        tap(R.id.settings_btn_about);
        assertEquals("2.1.5", text(R.id.settings_txt_app_version));

        tap(R.id.settings_about_terms);
        assertEquals("Terms and Conditions", text(R.id.navbar_title_full));
        WebView page = (WebView) main.findViewById(R.id.setting_info_webview);
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(page).getLastLoadedUrl());

        main.onBackPressed();
        idle();
        tap(R.id.settings_about_policy);
        // The view is looked up again rather than reusing the earlier reference, so the assertion
        // reads whichever view now has this id.
        page = (WebView) main.findViewById(R.id.setting_info_webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    }
}
