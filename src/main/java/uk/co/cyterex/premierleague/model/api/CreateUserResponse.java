/*
 * Models the reply to a create-user call: a saved flag and per-field error codes, both held in a
 * nested ApiUser and reached through the outer accessors. The nested object is created eagerly, so
 * those accessors never meet a null holder on a new instance. saved and errors themselves stay
 * null until set.
 */
package uk.co.cyterex.premierleague.model.api;

public class CreateUserResponse {

    private ApiUser api_user = new ApiUser();

    /**
     * Returns null, not false, when saved was never set.
     */
    public Boolean isSaved() {
        return api_user.saved;
    }

    public void setSaved(Boolean saved) {
        api_user.saved = saved;
    }

    public Errors getErrors() {
        return api_user.errors;
    }

    public void setErrors(Errors errors) {
        api_user.errors = errors;
    }

    /**
     * Named error kinds numbered 1 to 7; no constant uses 0, which is what an unset Errors field
     * holds.
     */
    public enum ErrorCode {
        CANT_BE_BLANK(1),
        OBJECT_NOT_FOUND(2),
        MUST_BE_UNIQUE(3),
        INVALID_TYPE(4),
        INVALID_FORMAT(5),
        NOT_INCLUDED_IN_LIST(6),
        INVALID_SIZE(7);

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Numeric value, the same int type that the Errors fields carry.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * One int code per request field, each 0 unless set. As a non-static inner class, each
     * instance needs an enclosing CreateUserResponse.
     */
    public class Errors {
        private int login;
        private int type;
        private int team_id;

        private int notification_id;

        private int notification_settings;

        private int twitter_id;

        private int bto_email;
        private int bto_team_id;

        public int getLoginErrorCode() {
            return login;
        }

        public void setLoginErrorCode(int login) {
            this.login = login;
        }

        public int getTypeErrorCode() {
            return type;
        }

        public void setTypeErrorCode(int type) {
            this.type = type;
        }

        public int getTeamIdErrorCode() {
            return team_id;
        }

        public void setTeamIdErrorCode(int team_id) {
            this.team_id = team_id;
        }

        public int getTwitterIdErrorCode() {
            return twitter_id;
        }

        public void setTwitterIdErrorCode(int twitter_id) {
            this.twitter_id = twitter_id;
        }

        public int getBtoEmailErrorCode() {
            return bto_email;
        }

        public void setBtoEmailErrorCode(int bto_email) {
            this.bto_email = bto_email;
        }

        public int getBtoTeamIdErrorCode() {
            return bto_team_id;
        }

        public void setBtoTeamIdErrorCode(int bto_team_id) {
            this.bto_team_id = bto_team_id;
        }

        public int getNotificationIdErrorCode() {
            return notification_id;
        }

        public void setNotificationIdErrorCode(int notification_id) {
            this.notification_id = notification_id;
        }

        public int getNotificationSettingsErrorCode() {
            return notification_settings;
        }

        public void setNotificationSettingsErrorCode(int notification_settings) {
            this.notification_settings = notification_settings;
        }
    }

    /**
     * Also a non-static inner class, so each instance is tied to an enclosing response.
     */
    public class ApiUser {
        private Boolean saved;
        private Errors errors;
    }
}
