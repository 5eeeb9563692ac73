/*
 * Holds one entry of a banter feed, built from a tweet, from a match Event, or field by field
 * through its setters. The two constructors fill different fields. Tweets set the author, reply,
 * retweet and status fields and mark the type as Type.TWEET. Events set the type, period, match
 * time, comment and timestamps. populateSpannableComment turns the comment into styled text whose
 * link spans get this item as their owner, and it records the URL in link_url as it goes.
 * COMPARATOR and getTimeString both rely on created_at being seconds since the epoch.
 */
package uk.co.cyterex.premierleague.model.api;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

import twitter4j.Status;

import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.utils.InternalURLSpan;
import uk.co.cyterex.premierleague.views.BanterView;

public class BanterItem implements Serializable {

    /**
     * Fixed so that serialised instances stay readable after compatible changes to the class;
     * changing it makes older serialised forms fail to load.
     */
    private static final long serialVersionUID = 7700194536833875853L;

    /**
     * Marker searched for in the comment text; any occurrence of these four letters starts a link,
     * even in the middle of a word.
     */
    private static final String URL_LABEL = "http";

    /**
     * Items are always sorted with the latest at the top
     */
    public static final Comparator<BanterItem> COMPARATOR = new Comparator<BanterItem>() {
        @Override
        public int compare(BanterItem lhs, BanterItem rhs) {
            // Sorts by created_at, newest first. For items created at 200 and 100, lhs 100 < rhs
            // 200 returns 1, so the item at 200 sorts first. Equal times return 0, so ties keep
            // their list order under a stable sort such as Collections.sort.
            return lhs.getCreatedAt() < rhs.getCreatedAt() ? 1 : (lhs.getCreatedAt() > rhs.getCreatedAt()) ? -1 : 0;
        }
    };



    /**
     * Nullable ids that stay null unless set through their setters; neither constructor fills
     * them.
     */
    private Integer match_id = null;
    private Integer primary_player_id = null;
    private Integer secondary_player_id = null;
    private Integer team_id = null;

    /**
     * Empty strings and zeros are the defaults, so most fields the chosen constructor does not
     * touch read as blank rather than null.
     */
    private long author_id = 0;
    private String author_name = "";
    private String author_profile_image_url = "";
    private String author_screen_name = "";
    private String comment = "";
    private long created_at = 0;
    /**
     * Stays nullable: the tweet constructor copies it from the status, and the event constructor
     * leaves it null.
     */
    private Long in_reply_to_status_id = null;
    private long in_reply_to_user_id = 0;
    private String in_reply_to_user_name = "";
    /**
     * Stored as 1 or 0 and read back by isRetweet, which treats only 1 as true.
     */
    private Integer is_retweet = 0;
    private Long last_modified = 0l;
    private String match_time = "";
    private String period = "";
    private Long retweeted_status_id = 0l;
    private long retweeted_user_id = 0;
    private String retweeted_user_name = "";
    private String retweeted_user_screen_name = "";
    private Long status_created_at = 0l;
    private Long status_id = 0l;
    private String status_text = "";
    private String type = "";
    private String retweeted_user_image_url = "";

    /**
     * Null until populateSpannableComment finds a URL in the comment.
     */
    private String link_url = null;
    private int deleted;

    public BanterItem() {
    }

    /**
     * Copies a tweet. For a retweet, the comment and the retweeted_* fields come from the original
     * status, while the author_* fields keep the user who retweeted. created_at is the tweet's own
     * time in seconds (millis / 1000). last_modified and status_created_at are the moment of
     * construction, not the tweet's time.
     */
    public BanterItem(Status status) {
        boolean isRetweet = status.isRetweet();
        author_id = status.getUser().getId();
        author_name = status.getUser().getName();
        author_profile_image_url = status.getUser().getProfileImageURL();
        author_screen_name = status.getUser().getScreenName();
        comment = isRetweet ? status.getRetweetedStatus().getText() : status.getText();
        created_at = (status.getCreatedAt().getTime()) / 1000;
        in_reply_to_status_id = status.getInReplyToStatusId();
        in_reply_to_user_id = status.getInReplyToUserId();
        in_reply_to_user_name = status.getInReplyToScreenName();
        is_retweet = isRetweet ? 1 : 0;
        last_modified = Calendar.getInstance().getTimeInMillis() / 1000;
        // Only retweets fill the retweeted_* fields; otherwise they keep their defaults, with
        // retweeted_status_id at 0.
        if (isRetweet) {
            retweeted_status_id = status.getRetweetedStatus().getId();
            retweeted_user_id = status.getRetweetedStatus().getUser().getId();
            retweeted_user_name = status.getRetweetedStatus().getUser().getName();
            retweeted_user_screen_name = status.getRetweetedStatus().getUser().getScreenName();
            retweeted_user_image_url = status.getRetweetedStatus().getUser().getProfileImageURL();
        }
        status_created_at = Calendar.getInstance().getTimeInMillis() / 1000;
        status_id = status.getId();
        // status_text mirrors comment, so for a retweet it holds the original tweet's text.
        status_text = comment;
        type = Type.TWEET;
    }

    /**
     * Takes the event's own type, so the item's type is whatever the Event reports; status_id
     * keeps its default 0L.
     */
    public BanterItem(Event event) {
        type = event.getType();
        period = event.getPeriod();
        match_time = event.getMatchTime();
        comment = event.getComment();
        created_at = event.getCreatedAt();
        last_modified = event.getLastModified();
    }

    public Long getAuthorId() {
        return author_id;
    }

    public void setAuthorId(Long author_id) {
        this.author_id = author_id;
    }

    public String getAuthorName() {
        return author_name;
    }

    public void setAuthorName(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthorProfileImageUrl() {
        return author_profile_image_url;
    }

    public void setAuthorProfileImageUrl(String author_profile_image_url) {
        this.author_profile_image_url = author_profile_image_url;
    }

    public String getAuthorScreenName() {
        return author_screen_name;
    }

    public void setAuthorScreenName(String author_screen_name) {
        this.author_screen_name = author_screen_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Link spans only respond when the view has a LinkMovementMethod. One is installed when the
     * view lacks it and its linksClickable is true; otherwise the movement method is left alone.
     */
    public void populateSpannableComment(TextView textView, BanterView.BanterCallbacks callback, boolean refresh) {
        MovementMethod m = textView.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // HTML in the comment is decoded to plain text first, so the offsets found below index the
        // same text the spannable holds; for example "&amp;" becomes a single "&" character.
        String message = Html.fromHtml(getComment()).toString();
        // Length of the decoded text, used below as the marker for no further link.
        int MAX_TWEET_LENGTH = message.length();
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);

        int startUrl = 0;
        int start = 0;
        int end = 0;
        while (start != -1) {
            startUrl = message.indexOf(URL_LABEL, end);
            start = startUrl != -1 ? startUrl : MAX_TWEET_LENGTH;
            boolean isUrlLink = start == startUrl; // if start==startUrl => a URL starting with "http" was found

            if (start == MAX_TWEET_LENGTH)
                break;

            end = message.indexOf(" ", start);
            // A link at the very end has no trailing space, so it runs to the end of the text.
            if (start >= 0 && end == -1)
                end = MAX_TWEET_LENGTH;

            if ((start >= 0) && (end > 0) && (start < end)) { // Found
                if (isUrlLink) {
                    // Each link found overwrites link_url and every span gets this same item, so
                    // after the loop only the last URL is stored.
                    setLinkUrl(message.substring(start, end));
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                    spannable.setSpan(new InternalURLSpan(this, callback), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    continue;
                }
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#919191")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The view shows the styled copy; the comment field itself is unchanged.
        textView.setText(spannable);
    }

    public Long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Integer created_at) {
        this.created_at = created_at;
    }

    public Long getInReplyToStatusId() {
        return in_reply_to_status_id;
    }

    public void setInReplyToStatusId(Long in_reply_to_status_id) {
        this.in_reply_to_status_id = in_reply_to_status_id;
    }

    public Long getInReplyToUserId() {
        return in_reply_to_user_id;
    }

    public void setInReplyToUserId(Long in_reply_to_user_id) {
        this.in_reply_to_user_id = in_reply_to_user_id;
    }

    public String getInReplyToUserName() {
        return in_reply_to_user_name;
    }

    public void setInReplyToUserName(String in_reply_to_user_name) {
        this.in_reply_to_user_name = in_reply_to_user_name;
    }

    public boolean isRetweet() {
        return is_retweet == 1;
    }

    public void setIsRetweet(Integer is_retweet) {
        this.is_retweet = is_retweet;
    }

    public Long getLastModified() {
        return last_modified;
    }

    public void setLastModified(Long last_modified) {
        this.last_modified = last_modified;
    }

    public String getMatchTime() {
        return match_time;
    }

    public void setMatchTime(String match_time) {
        this.match_time = match_time;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Long getRetweetedStatusId() {
        return retweeted_status_id;
    }

    public void setRetweetedStatusId(Long retweeted_status_id) {
        this.retweeted_status_id = retweeted_status_id;
    }

    public Long getRetweetedUserId() {
        return retweeted_user_id;
    }

    public void setRetweeted_user_id(Long retweeted_user_id) {
        this.retweeted_user_id = retweeted_user_id;
    }

    public String getRetweetedUserName() {
        return retweeted_user_name;
    }

    public void setRetweetedUserName(String retweeted_user_name) {
        this.retweeted_user_name = retweeted_user_name;
    }

    public Long getStatusCreatedAt() {
        return status_created_at;
    }

    public void setStatusCreatedAt(Long status_created_at) {
        this.status_created_at = status_created_at;
    }

    public Long getStatusId() {
        return status_id;
    }

    public void setStatusId(Long status_id) {
        this.status_id = status_id;
    }

    public String getStatusText() {
        return status_text;
    }

    public void setStatusText(String status_text) {
        this.status_text = status_text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getMatchId() {
        return match_id;
    }

    public void setMatchId(Integer match_id) {
        this.match_id = match_id;
    }

    public Integer getPrimaryPlayerId() {
        return primary_player_id;
    }

    public void setPrimaryPlayerId(Integer primary_player_id) {
        this.primary_player_id = primary_player_id;
    }

    public Integer getSecondaryPlayerId() {
        return secondary_player_id;
    }

    public void setSecondaryPlayerId(Integer secondary_player_id) {
        this.secondary_player_id = secondary_player_id;
    }

    public Integer getTeamId() {
        return team_id;
    }

    public void setTeamId(Integer team_id) {
        this.team_id = team_id;
    }

    public String getRetweetedScreenName() {
        return retweeted_user_screen_name;
    }

    public void setRetweetedScreenName(String retweeted_screen_name) {
        this.retweeted_user_screen_name = retweeted_screen_name;
    }

    public String getRetweetedUserProfileImageUrl() {
        return retweeted_user_image_url;
    }

    public void setRetweetedUserProfileImageUrl(String retweeted_user_profile_image_url) {
        this.retweeted_user_image_url = retweeted_user_profile_image_url;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is status_id alone: two items match when both ids are null or both hold the
        // same value, whatever their other fields.
        Long otherStatusId = ((BanterItem) o).status_id;
        return status_id == null ? otherStatusId == null : status_id.equals(otherStatusId);
    }

    /** Hashes the status id alone, as equals compares it alone. */
    @Override
    public int hashCode() {
        return status_id == null ? 0 : status_id.hashCode();
    }

    /**
     * Returns the age of created_at in its single largest whole unit. A gap of 277200 seconds (3
     * days 5 hours) gives "3d", 5400 seconds gives "1h" and 45 seconds gives "Just now". Each unit
     * is clamped at 0, so a created_at in the future also yields "Just now".
     */
    public String getTimeString() {
        // Current time in seconds, the same unit as created_at.
        int currentTimestampInSecs = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        long timeDiffInSeconds = currentTimestampInSecs - getCreatedAt();

        long days = timeDiffInSeconds / (60 * 60 * 24);
        days = days < 0 ? 0 : days;
        timeDiffInSeconds -= (days * 24 * 60 * 60);
        long hours = timeDiffInSeconds / (60 * 60);
        hours = hours < 0 ? 0 : hours;
        timeDiffInSeconds -= (hours * 60 * 60);
        long minutes = timeDiffInSeconds / 60;
        minutes = minutes < 0 ? 0 : minutes;

        if (days > 0) {
            return days + "d";
        } else if (hours > 0) {
            return hours + "h";
        } else if (minutes > 0) {
            return minutes + "m";
        }

        return "Just now";
    }

    public String getLinkUrl() {
        return link_url;
    }

    public void setLinkUrl(String link_url) {
        this.link_url = link_url;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * String constants to compare against the period field.
     */
    public static class Period {
        public static final String FIRST_HALF = "first_half";
        public static final String HALF_TIME = "half_time";
        public static final String SECOND_HALF = "second_half";
        public static final String BEFORE_MATCH = "before_match";
        public static final String AFTER_MATCH = "after_match";
    }

    /**
     * String constants for the type field; the tweet constructor sets TWEET.
     */
    public static class Type {
        public static final String TWEET = "tweet";
        public static final String OFFICIAL_TWEET = "officialtweet";
    }
}
