/*
 * Displays one team's squad as a list of players, grouped under position headers, with the team
 * badge and name above it. onCreateView reads the team id from the arguments and loads the team
 * and its players through requestData. It sorts the players by position and then by shirt number,
 * and binds them through the inner TeamSquadAdapter. The adapter works out section headers by
 * matching each player's contract position against one string array and takes the header titles
 * from a second array at the same index. Tapping a row opens PlayerFragment with that player's id.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.AmazingAdapter;
import uk.co.cyterex.premierleague.views.AmazingListView;

public class TeamSquadFragment extends FootballFragment {

    /**
     * Argument key under which callers pass the team id as an int; without it no team or players
     * are loaded and the list stays empty.
     */
    public static final String EXTRA_PARAM_TEAM_ID = "uk.co.cyterex.premierleagu_team_id";

    /**
     * Orders players by ascending position index, then by ascending shirt number within the same
     * position. For example, index 1 with number 9 comes before index 2 with number 1, and within
     * index 1 number 4 comes before number 9. Equal index and number give 0.
     */
    private static final Comparator<Player> PLAYER_COMPARATOR = new Comparator<Player>() {

        @Override
        public int compare(Player lhs, Player rhs) {
            int lPosIndex = lhs.getPositionIndex();
            int rPosIndex = rhs.getPositionIndex();

            int lNumber = lhs.getActualContract().getNumber();
            int rNumber = rhs.getActualContract().getNumber();

            // Sort by position first, then by shirt number
            int result = 0;

            if (lPosIndex < rPosIndex) {
                result = -1;
            } else if (lPosIndex > rPosIndex) {
                result = 1;
            } else {

                if (lNumber < rNumber) {
                    result = -1;
                } else if (lNumber > rNumber) {
                    result = 1;
                }
            }
            return result;
        }
    };

    /**
     * Created only while the fragment is attached; it reads mPlayerEntryList directly instead of
     * holding its own copy.
     */
    private TeamSquadAdapter mAdapter;

    /**
     * Stays null until requestData finds the team; the adapter treats null as an empty list.
     */
    private List<Player> mPlayerEntryList;

    private Team mTeam;

    private ImageView mTeamBadgeView;

    private RobotoTV mTeamName;

    private AmazingListView mListView;
    /**
     * Header titles, indexed by the section numbers that the adapter computes from the
     * squad_position_types array.
     */
    private String[] mMatchPlayerPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_team_squad, container, false);
        setupViews(v);
        // All data loading and list setup happen only when attached, so a detached fragment
        // returns a bare layout.
        if (getActivity() != null && isAdded()) {
            // Read bundle
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(EXTRA_PARAM_TEAM_ID)) {
                int teamId = bundle.getInt(EXTRA_PARAM_TEAM_ID);

                // The header shows the team only when both the team and its player list were
                // loaded.
                if (requestData(teamId)) {
                    setTeamInfo();
                }
            }
            // The adapter is built after requestData, so its first getCount already sees the
            // sorted list, or 0 when loading failed.
            mAdapter = new TeamSquadAdapter(getActivity());
            mListView.setAdapter(mAdapter);

            // Inflated against the list for layout parameters but not attached, because the list
            // draws it itself as the pinned header.
            View inflateView = inflater.inflate(R.layout.view_players_section_item, mListView, false);

            mListView.setPinnedHeaderView(inflateView);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                    // Open PlayerInfo fragment
                    int playerId = ((Player) adapter.getItemAtPosition(position)).getId();

                    Bundle bundle = new Bundle();
                    bundle.putInt(" uk.co.cyterex.premierleague_player_id", playerId);
                    Utils.setFragment(PlayerFragment.class, bundle, true, TeamSquadFragment.this);
                }
            });
            // Fills the header-title array before the list first lays out and binds section
            // headers, which happens after onCreateView returns.
            setupPlayerPositionArray();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavBarTitle(R.string.squad_label, true, false, true);

        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
    }

    @Override
    protected String getCanonicalName() {
        return TeamFragment.class.getCanonicalName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // One hashtag built from the team abbreviation, for example "ABC" gives "#ABC".
        return new String[] {
            "#" + mTeam.getAbbreviation()
        };
    }

    @Override
    protected void onRefreshButtonPressed() {

    }

    /**
     * Returns true only when both the team and its player list are non-null. An unknown id leaves
     * mTeam null and skips the player lookup. The list is sorted in place, so its order matches
     * what the adapter's section lookups expect.
     */
    private boolean requestData(int teamId) {
        if (isAdded()) {

            mTeam = getDataModel(getActivity()).getTeam(teamId);
            if (mTeam != null) {
                mPlayerEntryList = getDataModel(getActivity()).getPlayersForTeam(mTeam);

                Collections.sort(mPlayerEntryList, PLAYER_COMPARATOR);
            }
        }
        return mTeam != null && mPlayerEntryList != null;
    }

    private void setupViews(View v) {
        mTeamBadgeView = (ImageView) v.findViewById(R.id.img_team_avatar);
        mTeamName = (RobotoTV) v.findViewById(R.id.txt_team);
        mListView = (AmazingListView) v.findViewById(R.id.listview_squad);
    }

    private void setTeamInfo() {
        mTeamBadgeView.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(mTeam.getId()));
        mTeamName.setText(mTeam.getName());
    }

    private void setupPlayerPositionArray() {
        // The array is loaded at most once per fragment instance.
        if (mMatchPlayerPosition == null) {
            mMatchPlayerPosition = getResources().getStringArray(R.array.match_player_positions);
        }
    }

    private class TeamSquadAdapter extends AmazingAdapter {
        private LayoutInflater mInflater;
        /**
         * Opens the player screen using an Integer player id stored in the clicked view's tag.
         */
        private View.OnClickListener mOnPlayerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open PlayerInfo fragment
                int playerId = ((Integer) v.getTag()).intValue();

                Bundle bundle = new Bundle();
                bundle.putInt(" uk.co.cyterex.premierleague_player_id", playerId);
                Utils.setFragment(PlayerFragment.class, bundle, true, TeamSquadFragment.this);
            }
        };

        public TeamSquadAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view can be bound before data exists.
            return (mPlayerEntryList != null ? mPlayerEntryList.size() : 0);
        }

        @Override
        public Player getItem(int pos) {
            return mPlayerEntryList.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0. Row clicks therefore resolve the player through
            // getItemAtPosition, not through the id.
            return 0;
        }

        @Override
        protected void onNextPageRequested(int page) {

        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // A titled header is shown only when section strings exist and the adapter asks for a
            // header at this row. Otherwise the header is hidden and the bottom border is shown
            // instead. The separator is hidden in both cases.
            if (getSections() != null && getSections().length > 0 && displaySectionHeader) {
                view.findViewById(R.id.txt_header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.txt_header);
                lSectionTitle.setText(mMatchPlayerPosition[getSectionForPosition(position)]);
                view.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.txt_header).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
            // and a reused row gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_player, null);

                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.player_info);
                holder.imgPlayer = (ImageView) convertView.findViewById(R.id.img_avatar);
                holder.txtPlayerName = (RobotoTV) convertView.findViewById(R.id.txt_name);
                holder.txtPosition = (RobotoTV) convertView.findViewById(R.id.txt_pos);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Update data
            Player p = getItem(position);

            Utils.setImageUrl(holder.imgPlayer, p.getPhotoUrl());

            // Formats the shirt number, first name and last name into the squad_player_info
            // string.
            holder.txtPlayerName.setText(getPlayerInfo(p.getActualContract().getNumber(), p.getFirstName(),
                    p.getLastName()));
            holder.txtPosition.setText(getPlayerPosition(p.getActualContract().getPosition()));

            return convertView;
        }

        class ViewHolder {
            ImageView imgPlayer;
            RobotoTV txtPlayerName;
            RobotoTV txtPosition;
            LinearLayout rootLayout;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The pinned header gets the title for the section of the top visible row. With no
            // sections it is hidden. The alpha value is not used.
            if (getSections() != null && getSections().length != 0) {
                TextView lSectionTitle = (TextView) header.findViewById(R.id.txt_header);
                lSectionTitle.setText(mMatchPlayerPosition[getSectionForPosition(position)]);
            } else {
                header.setVisibility(View.GONE);
            }
        }

        @Override
        public int getPositionForSection(int section) {
            // Counts players in sorted order until the first one whose contract position equals
            // the section string, and returns that count as the list position. If no player
            // matches, it returns 0. Any exception, such as a section index outside the array,
            // makes it return the number of sections minus one.
            int position = 0;
            if (mPlayerEntryList == null) {
                return position;
            }

            try {
                String sectionName = getSections()[section];

                for (Player p : mPlayerEntryList) {
                    if (!sectionName.equals(p.getActualContract().getPosition())) {
                        position++;
                    } else {
                        return position;
                    }
                }
                position = 0;
            } catch (Exception e) {
                position = getSections().length - 1;
            }
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the index of this player's contract position in the squad_position_types
            // array; a null position or one not in the array gives section 0. For example, a
            // position equal to the array's third entry gives 2.
            if (mPlayerEntryList == null) {
                return 0;
            }

            int sectionPosition = 0;
            String sectionName = mPlayerEntryList.get(position).getActualContract().getPosition();

            if (sectionName != null) {

                for (String section : getSections()) {
                    if (sectionName.equals(section)) {
                        return sectionPosition;
                    } else {
                        sectionPosition++;
                    }
                }
            }
            return 0;
        }

        @Override
        public String[] getSections() {
            // Read from resources on every call instead of being cached.
            return getResources().getStringArray(R.array.squad_position_types);
        }

        private String getPlayerInfo(int number, String fisrtName, String lastName) {
            return getActivity().getString(R.string.squad_player_info, number, fisrtName, lastName);
        }

        private String getPlayerPosition(String position) {
            // "Forward" and "Forwarder" both become the localized striker label; any other
            // position text is shown unchanged.
            if (position.equals("Forward") || position.equals("Forwarder")) {
                position = getString(R.string.squad_player_strike);
            }
            return position;
        }
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "Team Squad";
    }
}
