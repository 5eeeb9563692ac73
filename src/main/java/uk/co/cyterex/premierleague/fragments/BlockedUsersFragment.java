/*
 * Shows the user's Twitter block list, one row per blocked user, each with an unblock button. On
 * resume the fragment registers a receiver for the block-OK broadcast and calls refresh, which
 * starts a ReadBlockedUsers task. That task reads the blocked ids from the user model, fetches the
 * matching User objects through the Twitter wrapper off the main thread, and then posts a fresh
 * BlockedUsersAdapter to the list view. Pressing unblock sends an unblock intent to
 * ApiUserService, and any later block-OK broadcast makes the receiver refresh the list. The
 * receiver is unregistered in onPause, and receiverRegistered keeps the register and unregister
 * calls paired.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import twitter4j.ResponseList;
import twitter4j.User;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class BlockedUsersFragment extends FootballFragment implements Refreshable {
    /**
     * The single action the receiver is registered for; the receiver checks for the same constant
     * again on arrival.
     */
    private final static String[] TWITTER_BLOCKED_LIST_UPDATE = {ApiUserService.INTENT_TWITTER_BLOCK_OK};
    ListView listview;
    BlockedUsersAdapter mAdapter;
    int statGroup = 0;
    int statPosition = 0;
    /**
     * Guards both directions, so onResume never registers twice and onPause only unregisters a
     * receiver that is registered, since unregistering an unknown receiver throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver mTwitterBlockedListBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action for null first and ignores any other action.
            if (action != null && action.equals(ApiUserService.INTENT_TWITTER_BLOCK_OK)) {
                refresh(context, false);
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_blocked_users, container, false);
        listview = (ListView) v.findViewById(R.id.listview_blocked_users);
        // Starts with an adapter built without objects, so its count is zero and getView is never
        // reached while mUsers is still null.
        mAdapter = new BlockedUsersAdapter(getActivity(), 0);
        listview.setAdapter(mAdapter);
        return v;
    }

    @Override
    protected void onRefreshButtonPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            Utils.registerReceiver(mTwitterBlockedListBroadcastReceiver, TWITTER_BLOCKED_LIST_UPDATE, getActivity());
            receiverRegistered = true;
        }

        // Runs on every resume, so the list is reloaded each time the screen comes back.
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // Does nothing before the view exists or after it is gone; otherwise it sets the title and
        // starts a new load, and each overlapping load replaces the adapter when it finishes.
        if (getView() != null) {
            setNavBarTitle(R.string.fragment_title_blocked_users, true, false, false);
            new ReadBlockedUsers().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(mTwitterBlockedListBroadcastReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected String getCanonicalName() {
        return BlockedUsersFragment.class.getName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        return new String[]{"#BPL"};
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "Blocked users";
    }

    public class BlockedUsersAdapter extends ArrayAdapter<User> {

        ArrayList<User> mUsers = null;
        LayoutInflater mInflater = null;

        public BlockedUsersAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The same list goes to the superclass and to mUsers, so the ArrayAdapter count and the
         * positions getView reads from match.
         */
        public BlockedUsersAdapter(Context context, int textViewResourceId, ArrayList<User> objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mUsers = objects;
        }

        /**
         * Replaces only the list getView reads rows from; the row count still comes from the list
         * given to the superclass constructor.
         */
        public void setDataSet(ArrayList<User> users) {
            mUsers = users;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Needs mUsers to be non-null, which holds for adapters made with the three-argument
            // constructor.
            User record = mUsers.get(position);

            Utils.log("getView at pos: " + String.valueOf(position) + ": " + record.toString());

            ViewHolder holder;

            // A new row is inflated and its views looked up once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.row_blocked_user, null);

                holder.txtName = (RobotoTV) convertView.findViewById(R.id.txt_name);
                holder.txtScreenName = (RobotoTV) convertView.findViewById(R.id.txt_screen_name);
                holder.txtUserClubTag = (RobotoTV) convertView.findViewById(R.id.txt_user_club_tag);
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
                holder.btnUnblock = (Button) convertView.findViewById(R.id.btn_unblock);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(record.getName());
            holder.txtScreenName.setText("@" + record.getScreenName());
            Utils.setImageUrl(holder.imgAvatar, record.getProfileImageURL());

            // Re-enabled on every bind because a recycled row may carry a button that an earlier
            // click disabled.
            holder.btnUnblock.setEnabled(true);
            // The row position is kept on the button itself, so the listener reads the index of
            // the row it is bound to at click time.
            holder.btnUnblock.setTag(Integer.valueOf(position));
            holder.btnUnblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so repeated taps send no further unblock requests until the row is
                    // bound again.
                    v.setEnabled(false);
                    int pos = (Integer) v.getTag();

                    Intent intent = new Intent(getActivity(), ApiUserService.class);
                    // The service receives the user's Twitter id as the extra and the unblock
                    // action.
                    intent.putExtra(ApiUserService.INTENT_TWITTER_BLOCK_PARAM, mUsers.get(pos).getId());
                    intent.setAction(ApiUserService.INTENT_TWITTER_UNBLOCK);
                    getActivity().startService(intent);
                }
            });

            // The tag is set on every bind, for fresh and recycled rows alike.
            convertView.setTag(holder);

            return convertView;
        }

        class ViewHolder {
            RobotoTV txtName;
            RobotoTV txtScreenName;
            RobotoTV txtUserClubTag;
            ImageView imgAvatar;
            Button btnUnblock;
        }

    }

    private class ReadBlockedUsers extends AsyncTask<String, Void, ArrayList<User>> {

        public ReadBlockedUsers() {
            ;
        }

        @Override
        protected ArrayList<User> doInBackground(String... arg0) {

            ArrayList<User> arrayUsers = new ArrayList<User>();

            // If the fragment is not attached, getActivity may be null, so the task returns an
            // empty list instead.
            if (isAdded()) {

                Map<Long, Boolean> blockedUserIds = getUserModel(getActivity()).getTwitterBlockList();
                // Only the map keys are used; for example, a map of 12 to true and 34 to true
                // becomes the id array 12, 34, in the map's iteration order.
                Long[] array = blockedUserIds.keySet().toArray(new Long[blockedUserIds.size()]);

                ResponseList<User> users;
                users = getTwitterWrapper(getActivity()).getBlockedUsers(array);

                // A null response leaves the empty list, so onPostExecute always receives a
                // non-null list.
                if (users != null) {
                    arrayUsers = new ArrayList<User>(users);
                }
            }

            return arrayUsers;

        }

        @Override
        protected void onPostExecute(final ArrayList<User> users) {
            super.onPostExecute(users);
            Utils.log("blockedusers users: " + users.toString());

            try {
                // The list is left untouched when the fragment is hidden or has no view.
                if (isVisible() && getView() != null) {
                    Utils.log("blockedusers set data set");
                    listview.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same objects are checked again inside the posted runnable
                            // because the fragment may have detached in between.
                            if (getActivity() != null && mAdapter != null && listview != null) {
                                // Builds a new adapter rather than calling setDataSet, so the
                                // count and mUsers come from the same list.
                                mAdapter = new BlockedUsersAdapter(getActivity(), 0, users);
                                listview.setAdapter(mAdapter);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
