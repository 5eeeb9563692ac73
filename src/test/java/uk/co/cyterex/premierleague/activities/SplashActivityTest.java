package uk.co.cyterex.premierleague.activities;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.cyterex.premierleague.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void newUserMovesOnToTheWizard() throws Exception {
        startServer("stubs/server/sample-data.json");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2100);
        Activity next = startNextActivity();
        assertTrue(next instanceof WizardActivity);
    }
}
