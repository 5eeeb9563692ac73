/*
 * Builds every server URL by appending a fixed path and ids to the base URL stored by
 * configureBaseUrls. Every method concatenates onto sBaseUrl, so configureBaseUrls must run first;
 * before that, the URLs begin with "null". The paged variants pass through page, which adds a
 * newer_than or older_than query.
 */
package uk.co.cyterex.premierleague.network;

import android.content.Context;
import android.net.Uri;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.Team;

/**
 * URLs of the app's server calls. The base URL is a setting (R.string.server_base_url), read once
 * when the application starts.
 */
public class Routes {

    /**
     * Host names (with port) of the server: [0] the API host, [1] the media host.
     */
    public static String[] HOSTS = new String[2];

    /**
     * Paths are appended with no separator, so the base must end in a slash: a base ending in api/
     * plus banter/club gives api/banter/club.
     */
    private static String sBaseUrl;

    public static void configureBaseUrls(Context ctx) {
        sBaseUrl = ctx.getString(R.string.server_base_url);
        // getEncodedAuthority keeps host and port as written in the URL, e.g. host:8080, and both
        // HOSTS entries get that same value.
        String host = Uri.parse(sBaseUrl).getEncodedAuthority();
        // The array is replaced rather than filled in, so a caller still holding the old array
        // keeps the old values.
        HOSTS = new String[]{host, host};
    }

    /**
     * Paging: newer gives the items after id, otherwise the items before it.
     */
    private static String page(String url, boolean newer, Number id) {
        // The id is appended as is: newer true with id 42 gives "...?newer_than=42", and a null id
        // gives "null". Because the query starts with "?", url must not already have one.
        return url + (newer ? "?newer_than=" : "?older_than=") + id;
    }

    public static String getClubBanterItems() {
        return sBaseUrl + "banter/club";
    }

    public static String getLeagueBanterItems() {
        return sBaseUrl + "banter/league";
    }

    public static String getLeagueBanterItems(boolean newer, Long id) {
        return page(getLeagueBanterItems(), newer, id);
    }

    public static String getFanMatchBanterItems(Match match) {
        return sBaseUrl + "matches/" + match.getId() + "/banter/fans";
    }

    public static String getFanMatchBanterItems(Match match, boolean newer, Long id) {
        return page(getFanMatchBanterItems(match), newer, id);
    }

    public static String getOfficialMatchBanterItems(Match match) {
        return sBaseUrl + "matches/" + match.getId() + "/banter/official";
    }

    public static String getOfficialMatchBanterItems(Match match, boolean newer, Long id) {
        return page(getOfficialMatchBanterItems(match), newer, id);
    }

    public static String getFanTeamBanterItems(Team team) {
        return sBaseUrl + "teams/" + team.getId() + "/banter/fans";
    }

    public static String getFanTeamBanterItems(Team team, boolean newer, Long id) {
        return page(getFanTeamBanterItems(team), newer, id);
    }

    public static String getOfficialTeamBanterItems(Team team) {
        return sBaseUrl + "teams/" + team.getId() + "/banter/official";
    }

    public static String getOfficialTeamBanterItems(Team team, boolean newer, Long id) {
        return page(getOfficialTeamBanterItems(team), newer, id);
    }

    public static String getMatchEvents(Match match) {
        return sBaseUrl + "matches/" + match.getId() + "/events";
    }

    /**
     * Events page by an Integer id and banter by a Long one; page prints both the same way.
     */
    public static String getMatchEvents(Match match, boolean newer, Integer id) {
        return page(getMatchEvents(match), newer, id);
    }

    public static String getMatchPlayers(Match match) {
        return sBaseUrl + "matches/" + match.getId() + "/players";
    }

    public static String getLiveMatches() {
        return sBaseUrl + "matches/live";
    }

    public static String getMatchStatus(int matchId) {
        return sBaseUrl + "matches/" + matchId;
    }

    public static String getMatchPredictions(int matchId) {
        return sBaseUrl + "matches/" + matchId + "/predictions";
    }

    /**
     * The login goes into the path unescaped, so it has to be valid as a path segment.
     */
    public static String sendMatchPrediction(String login, int matchId) {
        return sBaseUrl + "users/" + login + "/predictions/" + matchId;
    }

    public static String createUser() {
        return sBaseUrl + "users";
    }

    public static String updateUser(String login) {
        return sBaseUrl + "users/" + login;
    }

    public static String getUpdates(int version) {
        // Version 3 gives "updates?version=3".
        return sBaseUrl + "updates?version=" + version;
    }
}
