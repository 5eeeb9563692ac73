/*
 * Shows the current season's teams in a horizontal gallery that starts at the user's followed
 * team. As the gallery settles on a team, a hashtag label is updated, and choosing a team opens
 * the team screen with that team's id. The adapter loads the team list once, when the view is
 * created, and maps gallery positions onto the list with wrap-around.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.SelectTeamHorizontal;
import uk.co.cyterex.premierleague.utils.SelectTeamListener;
import uk.co.cyterex.premierleague.utils.Utils;

/*teams screen showing the teams in a horizontal gallery, starting at the followed team*/
public class SelectTeamFragment extends FootballFragment implements SelectTeamListener {

    SelectTeamHorizontal selectTeamGallery;

    SelectTeamAdapter selectTeamAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_select_team, container, false);
        // INVISIBLE hides the description box but keeps its space in the layout.
        v.findViewById(R.id.infobox_desc).setVisibility(View.INVISIBLE);
        selectTeamGallery = (SelectTeamHorizontal) v.findViewById(R.id.widget_select_team);
        selectTeamGallery.setListener(this);
        selectTeamAdapter = new SelectTeamAdapter(getActivity());
        selectTeamGallery.setAdapter(selectTeamAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(getActivity(), false);
    }

    @Override
    public void paralaxShift(int shift_from_left) {
    }

    @Override
    public void positionSelected(Team team) {
        ((RobotoTV) getView().findViewById(R.id.txt_team_label)).setText("#" + team.getAbbreviation());
    }

    @Override
    public void positionDoubleTapped(int i) {
    }

    @Override
    public void teamSelected(Team team) {
        Bundle bundle = new Bundle();
        // The team screen receives only the team id, under the Team.TEAM_ID key.
        bundle.putInt(Team.TEAM_ID, team.getId());
        Utils.setFragment(TeamFragment.class, bundle, true, this);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        // Only sets the title; the team list is not reloaded on resume.
        setNavBarTitle(R.string.fragment_title_select_team, true, false, false);
    }

    @Override
    protected String getCanonicalName() {
        return SelectTeamFragment.class.getName();
    }

    private class SelectTeamAdapter extends SelectTeamHorizontal.Adapter {
        List<Team> mTeams = null;
        /**
         * Offset added to every gallery position, so position 0 maps to the followed team.
         */
        int items_shift = 0;

        public SelectTeamAdapter(Context ctx) {
            super(ctx);

            init(ctx);
        }

        private void init(Context ctx) {
            App app = (App) ctx.getApplicationContext();

            mTeams = app.getDataModel().getTeamsInCurrentSeason(ctx);
            setOnProperItem();
        }

        @Override
        public int getTeamCount() {
            return mTeams.size();
        }

        @Override
        public Team getTeam(int position) {
            int relative_to_shift = position + items_shift;
            int index = 0;
            if (relative_to_shift < 0) {
                // Wraps negative positions into range, e.g. with 20 teams, -3 gives (20 - 3) % 20
                // = 17. The outer modulo turns -20 into 0 instead of 20. Positive positions wrap
                // directly, e.g. 25 gives 5. The team count is the divisor, so this needs a
                // non-empty list.
                index = (getTeamCount() - (Math.abs(relative_to_shift) % getTeamCount())) % getTeamCount();
            } else {
                index = relative_to_shift % getTeamCount();
            }
            return mTeams.get(index);
        }

        private void setOnProperItem() {
            // If the fragment is not yet attached, the shift stays 0 and the gallery starts at the
            // first team.
            if (!SelectTeamFragment.this.isAdded())
                return;
            int desired_team_id = SelectTeamFragment.getUserModel(SelectTeamFragment.this.getActivity()).getFollowedTeamId();
            // The first team with the followed id sets the shift; if none matches, the shift stays
            // 0.
            for (int i = 0; i < mTeams.size(); i++) {
                if (mTeams.get(i).getId() == desired_team_id) {
                    items_shift = i;
                    return;
                }
            }
        }
    }

    @Override
    protected void onRefreshButtonPressed() {
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        return null;
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "Teams";
    }
}
