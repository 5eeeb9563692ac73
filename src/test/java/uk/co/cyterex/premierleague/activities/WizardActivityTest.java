/*
 * Walks through the team-pick wizard for a new user and checks both the saved UserModel and the
 * user record that the stub server ends up holding. openWizard runs the splash, its services and
 * its delay, then builds WizardActivity from the intent the splash requested. tapCarousel and
 * tapNext drive the pages, runServices after Finish sends the user to the server, and serverUser
 * finds that record by the login "device-1". Each test starts the server first because the
 * services contact it.
 */
package uk.co.cyterex.premierleague.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.ParentViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WizardActivityTest extends AppTestCase {

    @Test
    public void pickedTeamWithNotificationsIsSavedAndSentWithThePushId() throws Exception {
        startServer("stubs/server/sample-data.json");
        // Turned before the pick, the wizard is made again over its restored pages.
        openWizard();
        // Recreating rebuilds the activity as after a configuration change, so the pick that
        // follows runs on restored pages.
        WizardActivity wizard = wizardController.recreate().get();
        // Teams are sorted by name after the "#BPL" item in the centre; the one to its right is
        // Ashbury Rovers (1).
        tapCarousel(wizard, 280);
        ParentViewPager pager = wizard.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        ViewGroup indicator = wizard.findViewById(R.id.page_indicator_wizard);
        // The dot for the current page is the disabled one.
        assertFalse(indicator.getChildAt(1).isEnabled());
        assertTrue(indicator.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_navbar_button_prev).getVisibility());
        assertTrue(((ToggleButton) wizard.findViewById(R.id.toggle_notifications)).isChecked());
        tapNext(wizard);
        TextView next = wizard.findViewById(R.id.wizard_navbar_button_next).findViewById(R.id.display_text_view);
        // On the last page, Next reads "Finish", and the following tap saves the choices and
        // closes the wizard.
        assertEquals("Finish", next.getText().toString());
        tapNext(wizard);

        // A new UserModel reads the saved state back, rather than the app's in-memory copy.
        UserModel saved = new UserModel(app());
        assertEquals(Integer.valueOf(1), saved.getFollowedTeamId());
        assertEquals(1, saved.getTeamNotificationSettings().size());
        assertEquals(1, saved.getTeamNotificationSettings().get(0).getTeamId());
        assertTrue(saved.isWizardFinished());
        assertTrue(wizard.isFinishing());
        // The main screen registers for pushes; the id then goes to the server too.
        assertTrue(startNextActivity() instanceof MainActivity);
        // Runs the services queued by the wizard and the main screen, which include push
        // registration and sending the user to the server.
        runServices();

        JsonObject user = serverUser();
        assertEquals(1, user.get("team_id").getAsInt());
        assertEquals(1, user.getAsJsonArray("notification_settings").get(0).getAsJsonObject().get("team_id").getAsInt());
        assertNotNull(app().getUserModel().getGcmNotificationId());
        assertEquals(app().getUserModel().getGcmNotificationId(), user.get("notification_id").getAsString());
        assertTrue(new UserModel(app()).isSyncWithServer());
    }

    @Test
    public void noTeamSavesMinusOneAndNoNotifications() throws Exception {
        startServer("stubs/server/sample-data.json");
        WizardActivity wizard = openWizard();
        // Without a tap, the carousel stays on "#BPL", the no-team item, so the followed team is
        // saved as -1.
        assertEquals("#BPL", ((TextView) wizard.findViewById(R.id.txt_team_label)).getText().toString());
        tapNext(wizard);
        // Notifications stay on, but there is no team to send them for.
        tapNext(wizard);
        tapNext(wizard);
        runServices();

        UserModel saved = new UserModel(app());
        assertEquals(Integer.valueOf(-1), saved.getFollowedTeamId());
        assertTrue(saved.getTeamNotificationSettings().isEmpty());
        JsonObject user = serverUser();
        assertEquals(-1, user.get("team_id").getAsInt());
        assertEquals(0, user.getAsJsonArray("notification_settings").size());
        assertTrue(saved.isSyncWithServer());
    }

    @Test
    public void userTheServerRefusesStaysUnsyncedAndTheErrorIsBroadcast() throws Exception {
        startServer("stubs/server/sample-data.json");
        // The device's login is already taken, so creating it is refused.
        server.add("users", "{\"type\": \"android\", \"login\": \"device-1\", \"team_id\": 4}");
        WizardActivity wizard = openWizard();
        // The team left of "#BPL" is the last one, Harrowby Forest (8). Back shows it picked.
        tapCarousel(wizard, 40);
        wizard.findViewById(R.id.wizard_navbar_button_prev).performClick();
        idle();
        assertEquals("#HBF", ((TextView) wizard.findViewById(R.id.txt_team_label)).getText().toString());
        tapNext(wizard);
        // Turning the toggle off leaves no notification settings, even though a team is picked.
        wizard.findViewById(R.id.toggle_notifications).performClick();
        tapNext(wizard);
        tapNext(wizard);
        runServices();

        UserModel saved = new UserModel(app());
        assertEquals(Integer.valueOf(8), saved.getFollowedTeamId());
        assertTrue(saved.getTeamNotificationSettings().isEmpty());
        assertFalse(saved.isSyncWithServer());
        // Both a fresh read and the app's in-memory model stay unsynced after the refusal.
        assertFalse(app().getUserModel().isSyncWithServer());
        List<String> actions = new ArrayList<String>();
        // Collects the actions of every broadcast sent so far in the test.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(ApiUserService.INTENT_CREATE_USER_ERROR));
        assertFalse(actions.contains(ApiUserService.INTENT_CREATE_USER_OK));
        assertEquals(4, serverUser().get("team_id").getAsInt());
    }

    private ActivityController<WizardActivity> wizardController;

    /** The splash opens the wizard for a new user. */
    private WizardActivity openWizard() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runServices();
        idleFor(2100);
        wizardController = Robolectric.buildActivity(WizardActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        return wizardController.get();
    }

    private void tapCarousel(WizardActivity wizard, int x) {
        View carousel = wizard.findViewById(R.id.widget_select_team);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap. The idleFor that follows lets the
        // carousel settle and the pager move to the next page.
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
        idleFor(1000);
    }

    private void tapNext(WizardActivity wizard) {
        wizard.findViewById(R.id.wizard_navbar_button_next).performClick();
        // Lets work posted by the click run before the next check.
        idle();
    }

    private JsonObject serverUser() {
        for (JsonElement user : server.list("users")) {
            if (user.getAsJsonObject().get("login").getAsString().equals("device-1")) {
                return user.getAsJsonObject();
            }
        }
        // Fails the test when no user with that login is on the server.
        throw new AssertionError("no user device-1 on the server");
    }
}
