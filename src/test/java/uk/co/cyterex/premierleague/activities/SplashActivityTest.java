/*
 * Checks where the splash leads after its delay: the wizard for a new user, or the main screen for
 * a user who has finished the wizard. It also checks how the shipped database is kept or copied
 * again, depending on the internal version recorded in the preferences. Releasing the ORMLite
 * helper makes the next data-model call open the database again, as a new launch would.
 */
package uk.co.cyterex.premierleague.activities;

import android.app.Activity;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.cyterex.premierleague.AppTestCase;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.AppPreferences;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.services.MigrateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void launcherWaitsOnTheSplashThenOpensTheWizardForANewUser() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.getApplication() instanceof App);
        // The splash moves on only once the shipped database has a version.
        assertTrue(app().getDataModel().getCurrentVersion() > 0);
        // At 1900 ms nothing has been requested yet. After 200 ms more, 2100 ms in total, the next
        // screen has been requested.
        idleFor(1900);
        assertNull(shadowOf(app()).getNextStartedActivity());
        idleFor(200);
        assertTrue(startNextActivity() instanceof WizardActivity);
        // The splash finishes itself once it has handed over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void existingUserGoesToTheMainScreen() {
        UserModel user = app().getUserModel();
        // A followed team plus a finished wizard is what sends the splash to MainActivity instead
        // of the wizard.
        user.setFollowedTeamId(3);
        user.setWizardFinished(true);
        user.saveState();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2100);
        assertTrue(startNextActivity() instanceof MainActivity);
    }

    @Test
    public void shippedDatabaseIsKeptAcrossLaunchesUntilItsInternalVersionIsRaised() throws Exception {
        startServer("stubs/server/sample-data.json");
        AppPreferences prefs = app().getAppPreferences();
        // The first install copied the shipped database (version 1) and recorded its internal version.
        assertEquals(1, app().getDataModel().getCurrentVersion());
        int internalVersion = prefs.getDatabaseVersion();
        assertTrue(internalVersion > 0);
        // The server's update to version 2 is applied in place, and a second launch keeps it.
        app().startService(new Intent(app(), MigrateService.class));
        // MigrateService fetches from the stub server, which moves the database to version 2.
        runServices();
        assertEquals(2, app().getDataModel().getCurrentVersion());
        OpenHelperManager.releaseHelper();
        // Opening again after release still reads version 2, so a recorded version equal to the
        // current one does not trigger a new copy.
        assertEquals(2, app().getDataModel().getCurrentVersion());
        // A launch after an older internal version was recorded copies the shipped database again.
        prefs.setDatabaseVersion(internalVersion - 1);
        OpenHelperManager.releaseHelper();
        // Opening again with a lower recorded version copies the shipped version 1 again and
        // restores the recorded internal version.
        assertEquals(1, app().getDataModel().getCurrentVersion());
        assertEquals(internalVersion, prefs.getDatabaseVersion());
    }
}
