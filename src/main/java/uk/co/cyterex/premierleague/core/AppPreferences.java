/*
 * Wraps the app's private SharedPreferences file for four values: whether the settings and
 * line-ups popups were acknowledged, and the last stored badge and database versions. Every setter
 * writes with commit, which blocks the calling thread until the value is written to disk.
 */
package uk.co.cyterex.premierleague.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private SharedPreferences prefs;

    private static final String PREF_SETTINGS_POPUP_COMMIT = "shared_preferences_settigns_popup_commit";
    private static final String PREF_LINEUPS_POPUP_COMMIT = "shared_preferences_lineups_popup_commit";
    private static final String PREF_BADGE_VERSION = "shared_preferences_badge_version_commit";
    private static final String PREF_DATABASE_VERSION = "shared_preferences_database_version_commit";

    public AppPreferences(Context ctx) {
        prefs = ctx.getSharedPreferences(Consts.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean shoudShowSettingsPopup() {
        // A missing key reads as false, so a fresh install shows the popup until
        // setSettingsPopupCommit(true) is stored; the line-ups popup below works the same way.
        return !prefs.getBoolean(PREF_SETTINGS_POPUP_COMMIT, false);
    }

    public void setSettingsPopupCommit(boolean wasCommited) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_SETTINGS_POPUP_COMMIT, wasCommited);
        editor.commit();
    }

    public boolean shoudShowLineUpsPopup() {
        return !prefs.getBoolean(PREF_LINEUPS_POPUP_COMMIT, false);
    }

    public void setLineUpsPopupCommit(boolean wasCommited) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_LINEUPS_POPUP_COMMIT, wasCommited);
        editor.commit();
    }

    public int getBadgeVersion() {
        // -1 means no version has been stored yet, which is below any real version such as
        // BADGE_VERSION 4; the database version getter uses the same default.
        return prefs.getInt(PREF_BADGE_VERSION, -1);
    }

    public void setBadgeVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_BADGE_VERSION, version);
        editor.commit();
    }

    public int getDatabaseVersion() {
        return prefs.getInt(PREF_DATABASE_VERSION, -1);
    }

    public void setDatabaseVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_DATABASE_VERSION, version);
        editor.commit();
    }
}
