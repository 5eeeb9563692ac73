package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import twitter4j.User;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.ImageTextBlueButton;
import uk.co.cyterex.premierleague.utils.Utils;

/**
 * Shows a Twitter user's profile and lets the current user follow/unfollow or block/unblock them.
 * The profile arrives by broadcast from ApiUserService after a request sent in onResume.
 */
public class TwitterProfileFragment extends FootballFragment {

    /**
     * Key is the class name with "TWITTER_ID" appended directly, no separator.
     */
    public static final String TWITTER_ID = TwitterProfileFragment.class.getCanonicalName() + "TWITTER_ID";

    /**
     * The only actions this fragment listens for. Registered in onResume and dropped in onPause.
     */
    private final static String[] TWEET_INTENTS = new String[] {
            ApiUserService.INTENT_TWITTER_GET_PROFILE_OK, ApiUserService.INTENT_TWITTER_FOLLOW_OK,
            ApiUserService.INTENT_TWITTER_BLOCK_OK
    };

    private ImageView mAvatarView;
    private TextView  mUserNameView;
    private TextView  mUserScreeNameView;
    private TextView  mUserLocationView;
    private TextView  mUserDescriptionView;
    private TextView  mUserDescriptionHeaderView;

    private TextView  mBlockButtonTextView;
    private View      mBlockButton;

    private ImageTextBlueButton mFollowButton;

    // ---------------------------- Twitter Data -----------------------------
    private User mTwitterUser = null;
    /**
     * -1 marks a missing id in the arguments.
     */
    private Long mTwitterUserId = null;

    // ---------------------------- Broadcast Receiver ------------------------
    private BroadcastReceiver mTweetActionsBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || getActivity() == null) {
                return;
            }
            if (action.equals(ApiUserService.INTENT_TWITTER_FOLLOW_OK)) {

                long userId = intent.getLongExtra(ApiUserService.INTENT_TWITTER_FOLLOW_PARAM, -1);
                // Results for other users, or arriving before the profile is loaded, are ignored.
                if (mTwitterUserId != null && userId == mTwitterUserId && mTwitterUser != null) {
                    refresh(context, true);
                }

            } else if (action.equals(ApiUserService.INTENT_TWITTER_GET_PROFILE_OK)) {

                User twitterUser = (User) intent.getSerializableExtra(ApiUserService.INTENT_TWITTER_GET_PROFILE_PARAM);
                // Only a profile whose id matches the requested one is kept, so replies meant for
                // other screens are not shown here.
                if (twitterUser!=null && mTwitterUserId!=null && twitterUser.getId()==mTwitterUserId){
                    mTwitterUser = twitterUser;
                    refresh(context,true);
                }
            } else if (action.equals(ApiUserService.INTENT_TWITTER_BLOCK_OK)) {
                long userId = intent.getLongExtra(ApiUserService.INTENT_TWITTER_BLOCK_PARAM, -1);
                if (mTwitterUserId != null && userId == mTwitterUserId && mTwitterUser != null) {
                    refresh(context, true);
                }

            }
        }
    };

    // ============================ Interface Methods =============================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTwitterUserId = getArguments().getLong(TWITTER_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_user, container, false);
        setupViews(v);
        populateData();
        setupClickListeners(v);
        return v;
    }

    /**
     * Setup all the views of the layout
     * 
     */
    private void setupViews(View v) {
        mAvatarView = (ImageView) v.findViewById(R.id.img_header_avatar);
        mUserNameView = (TextView) v.findViewById(R.id.txt_header_fullname);
        mUserScreeNameView = (TextView) v.findViewById(R.id.txt_header_screen_name);
        mUserLocationView = (TextView) v.findViewById(R.id.txt_header_location);
        mFollowButton = (ImageTextBlueButton) v.findViewById(R.id.btn_follow_user);
        mUserDescriptionHeaderView = (TextView) v.findViewById(R.id.txt_about_header);
        mUserDescriptionView = (TextView) v.findViewById(R.id.txt_about_body);
        mBlockButtonTextView = (TextView) v.findViewById(R.id.txt_block_user);
        mBlockButton = v.findViewById(R.id.btn_block_user);
    }

    /**
     * Setup the click listeners
     * 
     */
    private void setupClickListeners(View v) {

        mFollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check if the fragment is attached to activity
                if (!isAdded()) {
                    return;
                }

                // No request is sent without a real user id.
                if (mTwitterUserId == -1) {
                    return;
                }

                // disable button until server will respond
                mFollowButton.setEnabled(false);

                // Start the service with the userProfile id and the current action
                // - if the current user is following this userProfile id - start "unfollow" pipeline
                // - if the current user is not following this userProfile id - start "follow" pipeline
                Intent intent = new Intent(getActivity(), ApiUserService.class);
                intent.putExtra(ApiUserService.INTENT_TWITTER_FOLLOW_PARAM, mTwitterUserId);
                // Follow and unfollow are both sent with the follow param; the choice depends on
                // the locally stored follow state.
                if (getUserModel(getActivity()).isTwitterUserFollowed(mTwitterUserId)) {
                    intent.setAction(ApiUserService.INTENT_TWITTER_UNFOLLOW);
                } else {
                    intent.setAction(ApiUserService.INTENT_TWITTER_FOLLOW);
                }
                getActivity().startService(intent);

            }
        });

        // Add listener for the Block button
        mBlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check if the fragment is attached to activity
                if (!isAdded()) {
                    return;
                }

                if (mTwitterUserId == -1) {
                    return;
                }

                // disable button until server will respond
                mBlockButton.setEnabled(false);

                // Start the service with the userProfile id and the current action
                // - if the current user has blocked this userProfile id - start "unblock" pipeline
                // - if the current user has not blocked this userProfile id - start "block" pipeline
                Intent intent = new Intent(getActivity(), ApiUserService.class);
                intent.putExtra(ApiUserService.INTENT_TWITTER_BLOCK_PARAM, mTwitterUserId);
                // Block and unblock are chosen the same way, from the locally stored block state.
                if (getUserModel(getActivity()).isTwitterUserBlocked(mTwitterUserId)) {
                    intent.setAction(ApiUserService.INTENT_TWITTER_UNBLOCK);
                } else {
                    intent.setAction(ApiUserService.INTENT_TWITTER_BLOCK);
                }
                getActivity().startService(intent);
            }
        });
    }

    /**
     * This method will populate the views with the appropriated data
     */
    private void populateData() {
        // Until the profile arrives, the title is blank and follow stays disabled.
        if (mTwitterUser == null) {
            setNavBarTitle("", true, false, false);
            mFollowButton.setEnabled(false);
            return;
        }
        if (isAdded()) {
            setNavBarTitle(mTwitterUser.getName(), true, false, false);

            Utils.setImageUrl(mAvatarView, mTwitterUser.getOriginalProfileImageURL());
            mUserNameView.setText(mTwitterUser.getName());

            // Screen name label
            mUserScreeNameView.setText("@" + mTwitterUser.getScreenName());

            // Location
            mUserLocationView.setText(mTwitterUser.getLocation());

            boolean heyThatsMe;

            // check if the shown profile is the current user's own
            if (getUserModel(getActivity()).getTwitterId() != null
                    && getUserModel(getActivity()).getTwitterId().equals(mTwitterUserId)) {
                heyThatsMe = true;
            } else {
                heyThatsMe = false;
            }

            if (mFollowButton != null) {
                if (heyThatsMe) {

                    // disable button - user cannot follow himself - at least on the client side
                    mFollowButton.setText(R.string.hey_thats_me);
                    mFollowButton.setEnabled(false);

                } else {
                    // Re-enabling here undoes the disable from the click handler once a result
                    // triggers a refresh.
                    mFollowButton.setEnabled(true);

                    // check if the current user follows the twitterUser
                    int followButtonFormat;
                    if (getUserModel(getActivity()).isTwitterUserFollowed(mTwitterUserId)) {
                        followButtonFormat = R.string.tweet_profile_unfollow;
                    } else {
                        followButtonFormat = R.string.tweet_profile_follow;
                    }
                    mFollowButton.setText(String.format(getString(followButtonFormat), mTwitterUser.getScreenName()));
                }
            }

            // About
            mUserDescriptionHeaderView.setText(String.format(getString(R.string.tweet_profile_about),
                    mTwitterUser.getScreenName()));
            mUserDescriptionView.setText(mTwitterUser.getDescription());

            // Block button
            if (heyThatsMe) {
                mBlockButtonTextView.setText(R.string.you_cannot_block_yourself);
                mBlockButton.setEnabled(false);
            } else {
                mBlockButton.setEnabled(true);
                boolean isUserBlocked = getUserModel(getActivity()).isTwitterUserBlocked(mTwitterUserId);
                mBlockButtonTextView.setText(getString(isUserBlocked ? R.string.tweet_profile_unblock
                        : R.string.tweet_profile_block));
            }
        }
    }

    // ====================================== Lifecycle methods ======================================

    @Override
    public void onResume() {
        super.onResume();

        // Register for broadcasts
        Utils.registerReceiver(mTweetActionsBroadcastReceiver, TWEET_INTENTS, getActivity());

        // The profile is requested on each resume until it has arrived, since a reply sent while
        // paused is missed; the UI stays blank until the reply broadcast arrives.
        if (mTwitterUser == null && mTwitterUserId != null && mTwitterUserId != -1) {
            // Request Tw user Info from Server
            Intent intent = new Intent(getActivity(), ApiUserService.class);
            intent.putExtra(ApiUserService.INTENT_TWITTER_GET_PROFILE_PARAM, mTwitterUserId);
            intent.setAction(ApiUserService.INTENT_TWITTER_GET_PROFILE);
            getActivity().startService(intent);
        }
        // Broadcasts sent while paused are missed, so the view is redrawn from the stored profile
        // on resume.
        refresh(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.unregisterReceiver(mTweetActionsBroadcastReceiver, getActivity());
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // populateData writes to views, so it is skipped when there is no view.
        if (getView() != null) {
            populateData();
        }
    }

    @Override
    protected String getCanonicalName() {
        return TwitterProfileFragment.class.getName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        return new String[] {
            "#BPL"
        };
    }

    @Override
    protected void onRefreshButtonPressed() {
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "User Profile";
    }

}
