/*
 * Sets the device's ANDROID_ID before the app's own startup runs, so every test runs as the same
 * login.
 */
package uk.co.cyterex.premierleague.core;

import android.provider.Settings;

/**
 * The host's part before the app starts: this device's ANDROID_ID (the user's login). Robolectric
 * uses a Test-prefixed subclass of the manifest's Application class when there is one.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // This runs after the write, so App's startup already sees "device-1".
        super.onCreate();
    }
}
