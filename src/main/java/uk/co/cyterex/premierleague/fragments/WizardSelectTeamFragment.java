/*
 * A wizard screen where the user picks a team from a horizontal selector whose items wrap around
 * in both directions, with a "#BPL" placeholder at position 0 meaning no team. Creating the view
 * wires the selector to this fragment as its listener and to the inner adapter, which loads the
 * current season's teams from the app data model. As the selector moves, positionSelected records
 * the team and updates the hashtag label. teamSelected forwards the final choice to the hosting
 * wizard or main activity. refresh reloads the adapter's list.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.holoeverywhere.widget.TextView;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.activities.WizardActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.SelectTeamHorizontal;
import uk.co.cyterex.premierleague.utils.SelectTeamListener;
import uk.co.cyterex.premierleague.utils.Utils;

public class WizardSelectTeamFragment extends FootballFragment implements SelectTeamListener {

	private TextView txtTwitter;
	SelectTeamHorizontal selectTeamGallery;
	SelectTeamWizardAdapter selectTeamWizardAdapter;

    /**
     * Stays null until the selector reports a team or getCurrentSelectedTeam fills it with item 0.
     */
    private Team currentSelectedTeam = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lay_wizard_select_team, container, false);

		txtTwitter = (TextView) v.findViewById(R.id.txt_team_label);
		
		selectTeamGallery = (SelectTeamHorizontal) v.findViewById(R.id.widget_select_team);
		selectTeamGallery.setListener(this);

		selectTeamWizardAdapter = new SelectTeamWizardAdapter(this.getActivity());
		selectTeamGallery.setAdapter(selectTeamWizardAdapter);

		return v;
	}

	@Override
	public void positionSelected(Team team) {
        setCurrentSelectedTeam(team);
        // An empty abbreviation is replaced with "#" on the Team object itself, so the label then
        // reads "##".
        if (TextUtils.isEmpty(team.getAbbreviation())) { team.setAbbreviation("#"); }
		// Only the placeholder's "#BPL" is shown as it is; any other abbreviation gets a "#"
		// prefix, so "ARS" shows "#ARS".
		txtTwitter.setText(team.getAbbreviation().equals("#BPL") ? "#BPL" : "#" +  team.getAbbreviation());
	}

	@Override
	public void positionDoubleTapped(int position) {
	}

	@Override
	public void teamSelected(Team team) {
		currentSelectedTeam = team;
		// A host that is neither activity type only gets the field updated.
		if (getActivity() instanceof WizardActivity) {
			((WizardActivity)getActivity()).teamSelected(team);
		} else if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).teamSelected(team);
		}
	}


	@Override
	protected String getCanonicalName() {
		return WizardSelectTeamFragment.class.getCanonicalName();
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		selectTeamWizardAdapter.init(this.getActivity());
		// init rebuilds the list and adds the placeholder again, so the selector must be told to
		// redraw.
		selectTeamWizardAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRefreshButtonPressed() {
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		return null;
	}

	@Override
	public void paralaxShift(int shift_from_left) {
	}

	@Override
	protected boolean logEnterToFlurry() {

		return true;
	}

	@Override
	protected String getFlurryScreenName() {

		return "Wizard - select team";
	}

    public Team getCurrentSelectedTeam() {
        // The default is 'No Team Selected'
        if (currentSelectedTeam == null && selectTeamWizardAdapter != null) {
            currentSelectedTeam = selectTeamWizardAdapter.getTeam(0);
        }
        return currentSelectedTeam;
    }

    private void setCurrentSelectedTeam(Team team) {
        currentSelectedTeam = team;
    }


    private class SelectTeamWizardAdapter extends SelectTeamHorizontal.Adapter
	{
		List<Team> mTeams = null;
		
		
		public SelectTeamWizardAdapter(Context ctx) {
			super(ctx);

			init(ctx);
		}
		
		private void init(Context ctx)
		{
            App app = (App) ctx.getApplicationContext();
            mTeams = app.getDataModel().getTeamsInCurrentSeason(ctx);
            addNoTeamSelectedItem();

		}

        private void addNoTeamSelectedItem() {
            Team noTeamSelectedTeam = new Team();
            noTeamSelectedTeam.setId(-1);
            noTeamSelectedTeam.setTeamLogoUrl(null);
            noTeamSelectedTeam.setName("#BPL");
            noTeamSelectedTeam.setAbbreviation("#BPL");
            // Inserting at index 0 shifts every real team up by one position, which is why
            // position 0 means no team.
            mTeams.add(0, noTeamSelectedTeam);
        }

        @Override
		public Team getTeam(int position) {
			Utils.log("position: " + String.valueOf(position));

			// wrap the position around the list in both directions
			int index = 0;
			if (position < 0) {
				// The placeholder makes the count at least one, so the modulo never divides by
				// zero. With 21 teams, -1 gives (21 - 1) % 21 = 20 and -22 gives 20 as well; the
				// outer modulo turns -21 into (21 - 0) % 21 = 0 rather than 21.
				index = (getTeamCount() - Math.abs(position) % getTeamCount()) % getTeamCount();
			} else {
				// Forward positions simply wrap, so 23 with 21 teams gives index 2.
				index = position % getTeamCount();
			}

			return mTeams.get(index);
		}
		

		@Override
		public int getTeamCount() {
			return mTeams.size();
		}
	}
}
