/*
 * Shows one tweet passed in through the fragment arguments and lets a logged-in user reply, follow
 * or unfollow its main author, retweet, favourite, or copy and share links from it. onCreate reads
 * the BanterItem, onCreateView fills the views from it and wires the buttons, and each follow,
 * retweet or fav tap starts ApiUserService with an action intent. While the fragment is resumed, a
 * broadcast receiver listens for the service's success broadcasts and calls refresh, which redraws
 * every button from the user model. Reply and "Tweet Link" store text in mTweetAdditionalString
 * before asking the activity to compose, and getTweetInitialTextArray hands that text back with
 * the default hashtag.
 */
package uk.co.cyterex.premierleague.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.ClipboardManagerWrapper;
import uk.co.cyterex.premierleague.utils.ImageTextBlueButton;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BanterView;

/**
 * Also acts as the BanterView callback target, so link taps inside the rendered message come back
 * through onUrlClick.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SingleTweetFragment extends FootballFragment implements BanterView.BanterCallbacks {

    /**
     * Argument key for the Serializable BanterItem; the caller must supply it, because
     * populateData, refresh and every listener dereference mBanterItem without a null check.
     */
    public static final String EXTRA_ARG_BANTER_ITEM = SingleTweetFragment.class
            .getCanonicalName() + ".EXTRA_ARG_BANTER_ITEM";

    /**
     * Set once in onCreate and read everywhere else as the single source of what this screen
     * shows.
     */
    private BanterItem mBanterItem = null;

    private ImageView mAvatarView;
    private TextView mUserNameView;
    private TextView mUserScreenNameView;
    private ImageTextBlueButton mFollowButton;
    private TextView mMessageView;
    private View mReplyRetweetSection;
    private ImageView mReplyRetweetIconView;
    private TextView mReplyRetweetTextView;
    private TextView mTimeView;

    /**
     * First part of the compose text; an EXTRA_ARG_DEFAULT_TWEET_TEXT argument replaces it, and
     * onUrlClick passes it on to the browser screen.
     */
    private String mTweetDefaultText = "#BPL";
    public static final String EXTRA_ARG_DEFAULT_TWEET_TEXT = SingleTweetFragment.class
            .getCanonicalName() + ".EXTRA_ARG_DEFAULT_TWEET_TEXT";
    /**
     * Second part of the compose text; it stays empty until a reply or "Tweet Link" sets it, then
     * keeps that value for later compose requests from this fragment.
     */
    private String mTweetAdditionalString = "";

    private ImageButton mReplyImageButton;
    private ImageButton mRetweetImageButton;
    private ImageButton mFavImageButton;
    private ImageButton mMoreImageButton;

    // "More" dialog actions
    private final static int MORE_ACTION_TWEET_LINK = 0;
    /**
     * These indices must match the item order of R.array.single_tweet_more_dialog, since the
     * dialog reports taps by position.
     */
    private final static int MORE_ACTION_COPY_LINK = 1;
    /**
     * Also used by onMorePressed to pick the one item offered when the tweet has no link.
     */
    private final static int MORE_ACTION_COPY_LINK_TO_TWEET = 2;

    /**
     * Only these three success actions reach the receiver; they are registered in onResume and
     * unregistered in onPause.
     */
    private static final String[] TWEET_INTENTS = {
            ApiUserService.INTENT_TWITTER_FOLLOW_OK,
            ApiUserService.INTENT_TWITTER_RETWEET_OK,
            ApiUserService.INTENT_TWITTER_FAV_OK
    };

    /**
     * Each branch compares the id carried by the broadcast with this screen's tweet or author and
     * refreshes only on a match, so results for other tweets are ignored. A missing extra reads as
     * -1.
     */
    private BroadcastReceiver mTweetActionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A broadcast without an action cannot match any branch and is dropped.
            if (action == null) {
                return;
            }
            if (action.equals(ApiUserService.INTENT_TWITTER_FOLLOW_OK)) {
                long id = intent.getLongExtra(
                        ApiUserService.INTENT_TWITTER_FOLLOW_PARAM, -1);
                // Uses the same main user as the header and the follow button: for a retweet, the
                // original author. For example, a FOLLOW_OK for user 42 refreshes a retweet of
                // user 42's tweet.
                long userID = mBanterItem.isRetweet() ? mBanterItem
                        .getRetweetedUserId() : mBanterItem.getAuthorId();
                if (id == userID) {
                    refresh(context, true);
                }
            } else if (action.equals(ApiUserService.INTENT_TWITTER_RETWEET_OK)) {
                long id = intent.getLongExtra(
                        ApiUserService.INTENT_TWITTER_RETWEET_PARAM, -1);
                // Matched against this item's own status id, the same id the retweet button sends
                // as its parameter.
                if (id == mBanterItem.getStatusId()) {
                    refresh(context, true);
                }
            } else if (action.equals(ApiUserService.INTENT_TWITTER_FAV_OK)) {
                long id = intent.getLongExtra(
                        ApiUserService.INTENT_TWITTER_FAV_PARAM, -1);
                // Matched against the same status id the fav button sends.
                if (id == mBanterItem.getStatusId()) {
                    refresh(context, true);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mBanterItem stays null, and the view setup that follows depends on it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mBanterItem = (BanterItem) getArguments().getSerializable(
                    EXTRA_ARG_BANTER_ITEM);

            // Must run after mBanterItem is assigned, because it reads the item.
            checkIfItsMyRetweet();

            // The containsKey check keeps "#BPL" when no default text is supplied.
            if (getArguments().containsKey(EXTRA_ARG_DEFAULT_TWEET_TEXT)) {
                mTweetDefaultText = getArguments().getString(
                        EXTRA_ARG_DEFAULT_TWEET_TEXT);
            }
        }
    }

    // if this tweet is a retweet made by the current user, remember it as
    // retweeted in the user model
    private void checkIfItsMyRetweet() {
        // When the logged-in user authored this retweet, it records the retweeted status id
        // against this status id in the user model, so the user model can treat the tweet as
        // already retweeted.
        if (isAdded()) {
            if (mBanterItem.isRetweet()
                    && getUserModel(getActivity()).getTwitterId() != null)
                if (mBanterItem.getAuthorId().equals(
                        getUserModel(getActivity()).getTwitterId())) {
                    getUserModel(getActivity())
                            .setTweetRetweeted(
                                    mBanterItem.getRetweetedStatusId(),
                                    mBanterItem.getStatusId());
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Init views
        View v = inflater.inflate(R.layout.lay_single_tweet, container, false);
        // Order matters: setupViews fills the view fields that populateData and
        // setupClickListeners then use.
        setupViews(v);
        populateData();
        setupClickListeners(v);
        return v;
    }

    /**
     * Looks up each view once from lay_single_tweet; later code uses these fields without checking
     * for null.
     */
    private void setupViews(View v) {
        mAvatarView = (ImageView) v.findViewById(R.id.img_avatar);
        mFollowButton = (ImageTextBlueButton) v.findViewById(R.id.btn_follow);
        mUserNameView = (TextView) v.findViewById(R.id.tv_user_name);
        mUserScreenNameView = (TextView) v.findViewById(R.id.tv_screen_name);
        mMessageView = (TextView) v.findViewById(R.id.tv_msg);
        mReplyRetweetSection = v.findViewById(R.id.reply_retweet_section);
        mReplyRetweetIconView = (ImageView) v.findViewById(R.id.icon_reply_retweet);
        mReplyRetweetTextView = (TextView) v.findViewById(R.id.tv_reply_retweet);
        mTimeView = (TextView) v.findViewById(R.id.tv_time);
        mReplyImageButton = (ImageButton) v.findViewById(R.id.btn_reply);
        mRetweetImageButton = (ImageButton) v.findViewById(R.id.btn_retweet);
        mFavImageButton = (ImageButton) v.findViewById(R.id.btn_fav);
        mMoreImageButton = (ImageButton) v.findViewById(R.id.btn_more);
    }

    /**
     * For a retweet, the header shows the original author's name, handle and avatar; the retweeter
     * appears in the reply/retweet line instead.
     */
    private void populateData() {
        String mainUserName = null;
        if (mBanterItem.isRetweet()) {
            mainUserName = mBanterItem.getRetweetedUserName();
        } else {
            mainUserName = mBanterItem.getAuthorName();
        }
        String mainUserScreenName = null;
        if (mBanterItem.isRetweet()) {
            mainUserScreenName = mBanterItem.getRetweetedScreenName();
        } else {
            mainUserScreenName = mBanterItem.getAuthorScreenName();
        }
        String mainUserAvatarUrl = null;
        if (mBanterItem.isRetweet()) {
            mainUserAvatarUrl = mBanterItem.getRetweetedUserProfileImageUrl();
        } else {
            mainUserAvatarUrl = mBanterItem.getAuthorProfileImageUrl();
        }

        Utils.setImageUrl(mAvatarView, mainUserAvatarUrl);
        // The formatted string goes through Html.fromHtml, so markup in the format resource is
        // rendered rather than shown as text.
        mUserNameView.setText(Html.fromHtml(String.format(
                getString(R.string.banter_user_name_format), mainUserName)));
        mUserScreenNameView.setText(Html.fromHtml(getString(
                R.string.banter_screen_name_format, mainUserScreenName)));

        mMessageView.setLinkTextColor(getResources()
                .getColor(R.color.match_banter_tweet_label));

        // Passing this as the callback routes link taps in the message to onUrlClick.
        mBanterItem.populateSpannableComment(mMessageView, this, true);

        // The section is hidden only for a plain tweet that is not a reply. When an item is both a
        // retweet and a reply, the retweet text and icon win.
        if (!mBanterItem.isRetweet()
                && mBanterItem.getInReplyToUserName() == null) {
            mReplyRetweetSection.setVisibility(View.GONE);
        } else {
            mReplyRetweetSection.setVisibility(View.VISIBLE);
            int resourceStringId = mBanterItem.isRetweet() ? R.string.banter_retweet_format
                    : R.string.banter_in_reply_to_format;
            String formatString = getString(resourceStringId);
            // For a retweet the inserted name is the retweeter (the item's author); for a reply it
            // is the user replied to.
            mReplyRetweetTextView.setText(String
                    .format(formatString, mBanterItem.isRetweet() ? mBanterItem
                            .getAuthorName() : mBanterItem
                            .getInReplyToUserName()));
            mReplyRetweetIconView
                    .setImageResource(mBanterItem.isRetweet() ? R.drawable.banter_retweet_small_normal
                            : R.drawable.banter_reply_small_normal);
        }

        // Formats with the UK locale in the device's default time zone, giving for example "05
        // Mar, 03:07" followed by the AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, hh:mm a",
                Locale.UK);
        // getCreatedAt is in seconds and Date needs milliseconds; the 1000L keeps the product in
        // long. For example, 1,000,000,000 s becomes 1,000,000,000,000 ms.
        mTimeView.setText(format.format(new Date(mBanterItem.getCreatedAt()
                * 1000L)));
    }

    private void setupClickListeners(View v) {
        // The profile opens only for a user logged on to Twitter; otherwise a long toast explains
        // that it cannot be viewed.
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open twitter profile
                if (isAdded()
                        && getTwitterWrapper(getActivity()).isUserLoggedOn(getActivity())) {
                    Bundle args = new Bundle();
                    // Opens the main user's profile, which for a retweet is the original author.
                    long id = mBanterItem.isRetweet() ? mBanterItem
                            .getRetweetedUserId() : mBanterItem
                            .getAuthorId();
                    args.putLong(TwitterProfileFragment.TWITTER_ID, id);
                    Utils.setFragment(TwitterProfileFragment.class, args,
                            true, SingleTweetFragment.this);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.error_cannot_view_twitter_profile,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        mReplyImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Logs the reply to Flurry before composing, tagged with this screen's Flurry
                    // name and the logged-in user's Twitter id.
                    FlurryAgent.logEvent("Tweet",
                            new HashMap<String, String>() {
                                private static final long serialVersionUID = -2369107813197488978L;

                                {
                                    put("TweetedFrom", getFlurryScreenName());
                                    put("Type", "Reply");

                                    put("AuthorId", String
                                            .valueOf(getUserModel(
                                                    getActivity())
                                                    .getTwitterId()));
                                    Utils.log("Flurry", " Tweet - from: "
                                            + get("TweetedFrom") + " Author "
                                            + get("AuthorName"));
                                }
                            });

                    // Sets the reply prefix to the main user's handle; a screen name "foo" gives
                    // "@foo". It is set before startTweetCompose.
                    mTweetAdditionalString = "@"
                            + (mBanterItem.isRetweet() ? mBanterItem
                                    .getRetweetedScreenName() : mBanterItem
                                    .getAuthorScreenName());
                    ((FootballActivity) getActivity()).startTweetCompose();
                }
            }
        });
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Disabled to block repeat taps while the service runs; refresh enables it
                    // again for a logged-in user who is not the main user.
                    mFollowButton.setEnabled(false);
                    final long userID = mBanterItem.isRetweet() ? mBanterItem
                            .getRetweetedUserId() : mBanterItem.getAuthorId();

                    Intent intent = new Intent(getActivity(),
                            ApiUserService.class);
                    intent.putExtra(ApiUserService.INTENT_TWITTER_FOLLOW_PARAM,
                            userID);
                    // Decides between follow and unfollow from the user model at tap time; both
                    // send the same user id parameter.
                    if (getUserModel(getActivity()).isTwitterUserFollowed(
                            userID)) {
                        intent.setAction(ApiUserService.INTENT_TWITTER_UNFOLLOW);
                    } else {
                        intent.setAction(ApiUserService.INTENT_TWITTER_FOLLOW);
                    }
                    getActivity().startService(intent);
                }
            }
        });
        mRetweetImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is flipped at once, before the service answers; the next refresh
                // redraws it from the user model.
                if (isAdded()) {
                    /*
                     * toggle the retweet image right away: if the tweet is
                     * already retweeted show it unselected, otherwise show it
                     * selected.
                     */
                    if (getUserModel(getActivity()).getRetweetedStatusId(
                            mBanterItem.getStatusId()) != null) {
                        mRetweetImageButton
                                .setImageResource(R.drawable.selector_btn_tweet_retweet);
                    } else {
                        // Retweet images
                        mRetweetImageButton
                                .setImageResource(R.drawable.selector_btn_tweet_retweet_selected);
                    }
                    final long msg_id = mBanterItem.getStatusId();
                    // Read before the request is sent: null means not yet retweeted, so RETWEET is
                    // sent; otherwise UNRETWEET. Both carry this item's status id.
                    final Long retweetId = getUserModel(getActivity())
                            .getRetweetedStatusId(msg_id);

                    Intent intent = new Intent(getActivity(),
                            ApiUserService.class);
                    intent.putExtra(
                            ApiUserService.INTENT_TWITTER_RETWEET_PARAM, msg_id);
                    // Check if we have to do retweet or unretweet
                    if (retweetId == null) {
                        FlurryAgent.logEvent("Tweet",
                                new HashMap<String, String>() {
                                    private static final long serialVersionUID = -2369107813197488978L;

                                    {
                                        put("TweetedFrom", getFlurryScreenName());
                                        put("Type", "Retweet");
                                        put("AuthorId", "" + getUserModel(getActivity()).getTwitterId());
                                        Utils.log("Flurry", " Tweet - from: "
                                                + get("TweetedFrom") + " Author "
                                                + get("AuthorName"));
                                    }
                                });
                        intent.setAction(ApiUserService.INTENT_TWITTER_RETWEET);
                    } else {
                        intent.setAction(ApiUserService.INTENT_TWITTER_UNRETWEET);
                    }

                    getActivity().startService(intent);
                }
            }
        });
        mFavImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with retweet, the image flips at once, and refresh later redraws it from
                // isTweetFaved.
                if (isAdded()) {
                    /*
                     * toggle the favorite image right away: if the tweet is
                     * already faved show it unselected, otherwise show it
                     * selected.
                     */
                    if (getUserModel(getActivity()).isTweetFaved(
                            mBanterItem.getStatusId())) {
                        mFavImageButton
                                .setImageResource(R.drawable.selector_btn_tweet_fav);
                    } else {
                        // like images
                        mFavImageButton
                                .setImageResource(R.drawable.selector_btn_tweet_fav_selected);
                    }
                    // Both fav and unfav carry this item's status id, which the receiver later
                    // matches against.
                    final long msg_id = mBanterItem.getStatusId();
                    Intent intent = new Intent(getActivity(),
                            ApiUserService.class);
                    intent.putExtra(ApiUserService.INTENT_TWITTER_FAV_PARAM,
                            msg_id);
                    // Check if we have to do fav or unfav
                    // (the id exists in faved ids)
                    if (!getUserModel(getActivity()).isTweetFaved(msg_id)) {
                        FlurryAgent.logEvent("Tweet",
                                new HashMap<String, String>() {
                                    private static final long serialVersionUID = -2369107813197488978L;

                                    {
                                        put("TweetedFrom", getFlurryScreenName());
                                        put("Type", "Fav");
                                        put("AuthorId", ""
                                                + getUserModel(
                                                        getActivity())
                                                        .getTwitterId());
                                        Utils.log("Flurry", " Tweet - from: "
                                                + get("TweetedFrom") + " Author "
                                                + get("AuthorName"));
                                    }
                                });
                        intent.setAction(ApiUserService.INTENT_TWITTER_FAV);
                    } else {
                        intent.setAction(ApiUserService.INTENT_TWITTER_UNFAV);
                    }

                    getActivity().startService(intent);
                }
            }
        });

        mMoreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMorePressed();
            }
        });

    }

    /**
     * With a link, all three items are shown, and their positions match the MORE_ACTION constants
     * handled by mMoreDialogOnClickListener. Without a link, a one-item array holds only the entry
     * at index 2. Its position is then 0, which is why mDialogOnClickListener is used instead.
     */
    public void onMorePressed() {
        String linkUrl = mBanterItem.getLinkUrl();
        String[] itemsList;

        if (linkUrl != null) {
            itemsList = getActivity().getResources().getStringArray(
                    R.array.single_tweet_more_dialog);
        } else {
            // stay with "Copy Tweet Link" only
            itemsList = new String[] { getActivity().getResources()
                    .getStringArray(R.array.single_tweet_more_dialog)[MORE_ACTION_COPY_LINK_TO_TWEET] };
        }

        // Built on the activity, so it needs the fragment to be attached when "more" is pressed.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set title
        alertDialogBuilder.setTitle(getActivity().getResources().getString(
                R.string.single_tweet_more_dialog_header));

        // set dialog items
        alertDialogBuilder.setSingleChoiceItems(itemsList, -1,
                linkUrl != null ? mMoreDialogOnClickListener
                        : mDialogOnClickListener);

        // Passing -1 to setSingleChoiceItems leaves no item preselected; each listener dismisses
        // the dialog itself on a tap.
        alertDialogBuilder.show();
    }

    /**
     * id is the tapped position in the full three-item list. The getActivity check skips the
     * action if the fragment has been detached meanwhile.
     */
    private DialogInterface.OnClickListener mMoreDialogOnClickListener = new DialogInterface.OnClickListener() {
        @SuppressWarnings("deprecation")
        public void onClick(DialogInterface dialog, int id) {
            if (getActivity() != null) {
                dialog.dismiss();
                String linkUrl = mBanterItem.getLinkUrl();
                switch (id) {
                    case MORE_ACTION_TWEET_LINK: // Tweet Link
                        // Makes the link the second part of the compose text, then asks the
                        // activity to start composing.
                        mTweetAdditionalString = linkUrl;
                        ((FootballActivity) getActivity()).startTweetCompose();

                        break;
                    case MORE_ACTION_COPY_LINK: // Copy Link to Banter
                        ClipboardManagerWrapper.copyText(getActivity(), linkUrl);
                        break;
                    case MORE_ACTION_COPY_LINK_TO_TWEET: // Copy Link to Tweet
                        // Built from the item's author screen name and status id, so for a retweet
                        // it points at the retweet itself, not the original tweet.
                        ClipboardManagerWrapper.copyText(getActivity(),
                                "https://twitter.com/"
                                        + mBanterItem.getAuthorScreenName()
                                        + "/status/" + mBanterItem.getStatusId());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // used when there is no link: the only item offered is "Copy Tweet Link"
    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        // Position 0 is the only item shown, "Copy Tweet Link", and it builds the same tweet URL
        // as the full dialog.
        public void onClick(DialogInterface dialog, int id) {
            if (getActivity() != null) {
                dialog.dismiss();
                switch (id) {
                    case 0:
                        ClipboardManagerWrapper.copyText(getActivity(),
                                "https://twitter.com/"
                                        + mBanterItem.getAuthorScreenName()
                                        + "/status/" + mBanterItem.getStatusId());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits updates to while the screen is in
        // front; the refresh that follows picks up changes made while it was paused.
        Utils.registerReceiver(mTweetActionsBroadcastReceiver,
                TWEET_INTENTS, getActivity());

        // Sets this screen's header title; the boolean flags are passed through to setNavBarTitle
        // as they stand.
        setNavBarTitle(R.string.tweet_header, true, false, true);
        refresh(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.unregisterReceiver(mTweetActionsBroadcastReceiver, getActivity());
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        if (isAdded()) {
            // Update tweet action buttons for logged-in users
            long userID = mBanterItem.isRetweet() ? mBanterItem
                    .getRetweetedUserId() : mBanterItem.getAuthorId();

            // True when the logged-in user is the main user. For example, Twitter id 42 on a tweet
            // by user 42 gives true, so the actions are disabled.
            boolean cantUseTweetActions = getUserModel(getActivity())
                    .getTwitterId() != null
                    && getUserModel(getActivity()).getTwitterId().equals(userID);
            // Actions are enabled only when someone is logged in and the tweet is not their own; a
            // null Twitter id falls through to the disabled branch.
            if (!cantUseTweetActions
                    && getUserModel(getActivity()).getTwitterId() != null) {
                mFollowButton.setEnabled(true);
                mRetweetImageButton.setEnabled(true);
                mFavImageButton.setEnabled(true);
                mReplyImageButton.setEnabled(true);

                // If user under follow
                if (getUserModel(getActivity()).isTwitterUserFollowed(userID)) {
                    // set granat color
                    mFollowButton
                            .setBackground(R.drawable.selector_btn_granat_background);
                    // A "-" on the granat background marks a followed user, whose tap sends
                    // unfollow; a "+" on blue sends follow.
                    mFollowButton.setText("-");
                } else {
                    mFollowButton
                            .setBackground(R.drawable.selector_btn_blue_background);
                    mFollowButton.setText("+");
                }

                // Uses the same user model lookup as the retweet tap, so the image and the next
                // tap's action agree.
                if (getUserModel(getActivity()).getRetweetedStatusId(
                        mBanterItem.getStatusId()) != null) {
                    mRetweetImageButton
                            .setImageResource(R.drawable.selector_btn_tweet_retweet_selected);
                } else {
                    mRetweetImageButton
                            .setImageResource(R.drawable.selector_btn_tweet_retweet);
                }
                if (getUserModel(getActivity()).isTweetFaved(
                        mBanterItem.getStatusId())) {
                    mFavImageButton
                            .setImageResource(R.drawable.selector_btn_tweet_fav_selected);
                } else {
                    mFavImageButton
                            .setImageResource(R.drawable.selector_btn_tweet_fav);
                }
            } else { // Disable buttons for unlogged users or userID == mine
                // "+" is reset here because the button may have shown "-" before the user logged
                // out.
                mFollowButton.setText("+");
                mFollowButton.setEnabled(false);
                mRetweetImageButton.setEnabled(false);
                mFavImageButton.setEnabled(false);
                mReplyImageButton.setEnabled(false);
            }
        }

    }

    @Override
    protected String getCanonicalName() {
        return SingleTweetFragment.class.getCanonicalName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Default text first, then the reply handle or link, in that order.
        return new String[] { mTweetDefaultText, mTweetAdditionalString };
    }

    /**
     * Empty: this screen has no refresh-button action.
     */
    @Override
    protected void onRefreshButtonPressed() {
        // do nothing
    }

    @Override
    protected boolean logEnterToFlurry() {
        // Opts this screen into Flurry entry logging.
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        // Also used as "TweetedFrom" in the reply, retweet and fav events above.
        return "Tweet details";
    }

    /**
     * Empty: tapping the shown item does nothing here.
     */
    @Override
    public void onBanterItemClick(BanterItem banterItem) {
        // do nothing
    }

    /**
     * Logs the tap with the link and the user's login, then opens BrowserFragment with the link
     * under "url_link". The default tweet text is passed along so that tweeting from the browser
     * starts the same way.
     */
    @Override
    public void onUrlClick(final String link) {
        if (isAdded()) {
            FlurryAgent.logEvent("Tap Link", new HashMap<String, String>() {
                private static final long serialVersionUID = 2820135389224951832L;

                {
                    Utils.log("Flurry", " Tap Link - link " + link + " UserID "
                            + getUserModel(getActivity()).getLogin());
                    put("Link", link);
                    put("UserID", "" + getUserModel(getActivity()).getLogin());
                }
            });
            Bundle args = new Bundle();
            args.putString("url_link", link);

            args.putString(BrowserFragment.EXTRA_ARG_DEFAULT_TWEET_TEXT, mTweetDefaultText);
            ((MainActivity) getActivity()).setFragment(BrowserFragment.class,
                    args, MainActivity.MODE_ADD_TO_STACK, 400);
        }
    }

    /**
     * Empty: this screen has no list to scroll.
     */
    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // do nothing
    }

    /**
     * Empty: there is no list to update here.
     */
    @Override
    public void onUpdateList() {
        // do nothing
    }

    /**
     * Empty: this screen does not react to new tweets.
     */
    @Override
    public void onNewTweetsClick() {
        // do nothing
    }

    /**
     * Empty: this screen does not react to connection-error taps.
     */
    @Override
    public void onConnErrorClick() {
        // do nothing
    }

}
