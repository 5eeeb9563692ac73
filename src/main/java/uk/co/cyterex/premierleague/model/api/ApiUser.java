/*
 * Builds the user payload that describes this Android device for the server. It is filled either
 * with only the device login or with the login, followed team, Twitter id, GCM id and notification
 * settings taken from a UserModel.
 */
package uk.co.cyterex.premierleague.model.api;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.UserModel;

public class ApiUser {
    /**
     * Always "android"; no setter changes it.
     */
    private final String type = "android";

    private String login = null;

    private Integer team_id = null;

    /**
     * Static constants returned by the bto getters, so every instance reports the same values.
     */
    private final static String bto_email = "";

    private final static Integer bto_team_id = 0;

    private Long twitter_id = null;

    private String notification_id = null;

    private List<TeamNotification> notification_settings = null;

    /**
     * Only the login is set; team, Twitter id, notification id and settings stay null until their
     * setters run.
     */
    public ApiUser(Context ctx) {
        this.login = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public ApiUser(Context ctx, UserModel userModel) {
        // UserModel also reads this login from ANDROID_ID, so both constructors give the same
        // login on one device.
        this.login = userModel.getLogin();
        this.team_id = userModel.getFollowedTeamId();
        this.twitter_id = userModel.getTwitterId();
        this.notification_id = userModel.getGcmNotificationId();
        // Assigns the same list object the model holds, so edits to either show in both.
        this.notification_settings = userModel.getTeamNotificationSettings();
    }

    public String getType() {
        return type;
    }

    public String getLogin() {
        return login;
    }

    public Integer getTeamId() {
        return team_id;
    }

    public void setTeamId(Integer team_id) {
        this.team_id = team_id;
    }

    public Long getTwitterId() {
        return twitter_id;
    }

    public void setTwitterId(Long twitter_id) {
        this.twitter_id = twitter_id;
    }

    public String getBtoEmail() {
        return bto_email;
    }

    public Integer getBtoTeamId() {
        return bto_team_id;
    }

    public String getNotificationId() {
        return notification_id;
    }

    public void setNotificationId(String notification_id) {
        this.notification_id = notification_id;
    }

    public List<TeamNotification> getNotificationSettings() {
        return notification_settings;
    }

    public void setNotificationSettings(List<TeamNotification> notification_settings) {
        this.notification_settings = notification_settings;
    }
}
