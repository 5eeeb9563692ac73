/*
 * Sends GCM RECEIVE broadcasts to the app and checks what its receiver posts. A message with a
 * title, notification text and match_id gives one notification, and tapping it goes through
 * SplashActivity and MainActivity to a MatchFragment for that match. A message with no extras
 * posts nothing. deliver sets the package as both category and target, then calls idle and
 * runServices so that work the receiver starts is done before any notification is read.
 */
package uk.co.cyterex.premierleague.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;


import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.activities.SplashActivity;
import uk.co.cyterex.premierleague.fragments.MatchFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GCM message reaches the manifest's receiver the way the push host delivers it: a RECEIVE
 * broadcast for the app's package and category.
 */
public class PushNotificationTest extends AppTestCase {

    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void matchMessageIsNotifiedAndItsTapOpensThatMatch() throws Exception {
        startServer("stubs/server/sample-data.json");
        app().getUserModel().setFollowedTeamId(6);
        app().getUserModel().saveState();
        Intent push = new Intent(RECEIVE);
        push.putExtra("title", "Goal!");
        push.putExtra("notification", "Eastwick 1-0 Ashbury");
        // match_id is sent as a string extra but read back from the fragment's arguments as an
        // int.
        push.putExtra("match_id", "13");
        deliver(push);

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        // Title and text are joined with " / " so that one assertion checks both.
        assertEquals("Goal! / Eastwick 1-0 Ashbury", notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // getSavedIntent recovers the intent inside the PendingIntent, and the test then starts it
        // through SplashActivity by hand.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // This gives SplashActivity time to start its next activity, which startNextActivity then
        // builds as MainActivity.
        idleFor(2100);
        MainActivity main = (MainActivity) startNextActivity();
        idleFor(1000);
        Integer matchId = null;
        // Only an added MatchFragment counts, so a removed one still in the manager's list cannot
        // supply the id; if several are added, the last one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MatchFragment && fragment.isAdded()) {
                matchId = fragment.getArguments().getInt(MatchFragment.MATCH_ID);
            }
        }
        assertEquals(Integer.valueOf(13), matchId);
    }

    @Test
    public void messageWithoutExtrasPostsNothing() throws Exception {
        deliver(new Intent(RECEIVE));
        assertEquals(0, notifications().size());
    }

    /** Sends the message for the app's package and runs what it starts, as the host does. */
    private void deliver(Intent push) throws Exception {
        push.addCategory(app().getPackageName());
        push.setPackage(app().getPackageName());
        app().sendBroadcast(push);
        idle();
        runServices();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
