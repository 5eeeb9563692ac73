/*
 * Wraps a single ApiUser as the body of a create-user call. Each accessor reads or writes straight
 * through to that wrapped object, so this class keeps no state of its own.
 */
package uk.co.cyterex.premierleague.model.api;

import android.content.Context;

import java.util.List;

import uk.co.cyterex.premierleague.model.TeamNotification;

public class CreateUserRequest {

    private ApiUser api_user;

    /**
     * Builds a fresh ApiUser from the context; what it reads from the context is up to ApiUser.
     */
    public CreateUserRequest(Context ctx) {
        api_user = new ApiUser(ctx);
    }

    /**
     * Stores the given object itself, so setters here also change the caller's instance, and
     * changes made by the caller show here.
     */
    public CreateUserRequest(ApiUser userModel) {
        api_user = userModel;
    }

    public ApiUser getApiUser() {
        return api_user;
    }

    public String getType() {
        return api_user.getType();
    }

    public Integer getTeam_id() {
        return api_user.getTeamId();
    }

    public void setTeam_id(Integer team_id) {
        api_user.setTeamId(team_id);
    }

    public String getNotification_id() {
        return api_user.getNotificationId();
    }

    public void setNotification_id(String notification_id) {
        api_user.setNotificationId(notification_id);
    }

    public List<TeamNotification> getNotificationSettings() {
        return api_user.getNotificationSettings();
    }

    public void setNotificationSettings(List<TeamNotification> notificationSettings) {
        this.api_user.setNotificationSettings(notificationSettings);
    }

    public Long getTwitter_id() {
        return api_user.getTwitterId();
    }

    public void setTwitter_id(Long twitter_id) {
        api_user.setTwitterId(twitter_id);
    }

}
