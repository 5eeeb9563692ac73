/*
 * Lets the user pick a team from a horizontal carousel, either as the followed team or as a team
 * to add to notification settings, depending on an int read from the fragment arguments. The inner
 * adapter loads the current season's teams and, in followed mode, adds a "#BPL" placeholder with
 * id -1. In notification mode it drops teams that already have notification entries, and in
 * followed mode it shifts indices so the carousel starts on the current followed team.
 * positionSelected tracks the centred team and shows its hashtag. teamSelected writes the choice
 * to the user model, updates the notification list, reports to the target fragment and closes the
 * screen.
 */
package uk.co.cyterex.premierleague.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.TextView;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.TeamNotification;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.SelectTeamHorizontal;
import uk.co.cyterex.premierleague.utils.SelectTeamListener;
import uk.co.cyterex.premierleague.utils.Utils;

public class SettingsPickTeamFragment extends FootballFragment implements SelectTeamListener{

	public static final String BUNDLE_TEAM_PICK_REQUEST_TYPE = "bundle_team_pick_request_type";
	public static final String BUNDLE_TEAM_SELECTED = "bundle_team_selected";
	public static final int PICK_REQUEST_FOLLOWED_TEAM = 1;
	public static final int PICK_REQUEST_NOTIFICATION_TEAM = 2;
	/**
	 * Stays 0 when the arguments lack the key; then neither mode branch runs, though teamSelected
	 * still adds a notification entry.
	 */
	private int pick_request;
	private TextView txtTwitter;
	private Team currentSelectedTeam = null;
	
	SelectTeamHorizontal selectTeamGallery;
	SelectTeamWizardAdapter selectTeamWizardAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.lay_settings_pick_team, container, false);
		// Must run before the adapter is built below, because the adapter's init branches on
		// pick_request.
		readBundle();
		txtTwitter = (TextView) v.findViewById(R.id.txt_team_label);
		selectTeamGallery = (SelectTeamHorizontal) v.findViewById(R.id.widget_select_team);
		selectTeamGallery.setListener(this);
		selectTeamWizardAdapter = new SelectTeamWizardAdapter(getActivity());
		selectTeamGallery.setAdapter(selectTeamWizardAdapter);
		// INVISIBLE rather than GONE, so the hidden description box still takes its layout space
		// in notification mode.
		v.findViewById(R.id.infobox_desc).setVisibility(pick_request == PICK_REQUEST_NOTIFICATION_TEAM?View.INVISIBLE:View.VISIBLE);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		readBundle();
		setNavBarTitle(R.string.fragment_title_settings_pick_team, true, false, false);	
	}
	
	
	private void readBundle(){
		final Bundle bun = getArguments();
		if (bun != null)
		{
			pick_request = bun.containsKey(BUNDLE_TEAM_PICK_REQUEST_TYPE) ? 
					bun.getInt(BUNDLE_TEAM_PICK_REQUEST_TYPE) : 0;
		}
	}

	public void positionSelected(Team team)
	{
		setCurrentSelectedTeam(team);
		if(team != null && team.getAbbreviation() != null){
			// The placeholder's abbreviation already starts with "#", so it is shown as is; any
			// other gets a "#" in front, e.g. "ABC" becomes "#ABC".
			txtTwitter.setText(team.getAbbreviation().equals("#BPL") ? "#BPL":"#"+team.getAbbreviation());
		}
		
	}
	
	public void positionDoubleTapped(int position)
	{//NOP
	}
	
	@Override
	protected void onRefreshButtonPressed() {
		
	}
	
	public void teamSelected(Team team) {
		if(isAdded()){
			currentSelectedTeam = team;
			
			final int teamIdOld = getUserModel(getActivity()).getFollowedTeamId();
			final int teamIdNew = team.getId();
			
			if(pick_request == PICK_REQUEST_FOLLOWED_TEAM){
				// Drops the old team's notification entry so switching teams does not keep it;
				// this edits the list in place without saving.
				if(teamIdOld != -1)
					removeTeamNotification(teamIdOld);
				getUserModel(getActivity()).setFollowedTeamId(team.getId());
				try {
					if(getTargetFragment() != null){
						final Intent intent = new Intent();
						intent.putExtra(BUNDLE_TEAM_SELECTED, team.getId());
						// Delivers the result by calling the target's onActivityResult directly;
						// any exception is printed and ignored so the screen still closes.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// The placeholder id -1 gets no notification entry; in both modes a real team gets
			// one.
			if(teamIdNew != -1)
				addTeamNotification(teamIdNew);
			getActivity().onBackPressed();			
		}
	}
	
	public void removeTeamNotification(int teamId){
		if(isAdded()){
			List<TeamNotification> listTeamNotifications = getUserModel(getActivity()).getTeamNotificationSettings();
			if(listTeamNotifications != null){
				// Scans from the end and removes only the first match found, then stops.
				for(int i=listTeamNotifications.size()-1; i>=0; i--){
					if(listTeamNotifications.get(i).getTeamId() == teamId){
						listTeamNotifications.remove(i);
						break;
					}
				}
			}	
		}
	}
	public void addTeamNotification(int teamId){
		if(isAdded()){
			final TeamNotification teamNotification = new TeamNotification(teamId);
			List<TeamNotification> listTeamNotifications = getUserModel(getActivity()).getTeamNotificationSettings();
			if(listTeamNotifications == null)
				listTeamNotifications = new ArrayList<TeamNotification>();
			// If the team already has an entry, returns early without saving, so no duplicates are
			// added.
			for(int i = listTeamNotifications.size()-1; i>=0; i--){
				if(listTeamNotifications.get(i).getTeamId() == teamId){
					return; 
				}
			}
			listTeamNotifications.add(teamNotification);
			getUserModel(getActivity()).setTeamNotificationSettings(listTeamNotifications); 
			getUserModel(getActivity()).saveState();
		}
	}
	
	
	public Team getCurrentSelectedTeam() {
		// Falls back to adapter position 0, which after items_shift is the team the carousel
		// started on.
		if(currentSelectedTeam == null)
			currentSelectedTeam = selectTeamWizardAdapter.getTeam(0);
		return currentSelectedTeam;
	}

	private void setCurrentSelectedTeam(Team currentSelectedTeam) {
		this.currentSelectedTeam = currentSelectedTeam;
	}

	private class SelectTeamWizardAdapter extends SelectTeamHorizontal.Adapter {

	    List<Team> mTeams = null;
	    int items_shift = 0; //Value to be added to input 'getView' position from user of this adapter in order to return value adjusted to hold given team directly in the middle of horizontally scrolling carousel
	   
		public SelectTeamWizardAdapter(Context ctx) {
			super(ctx);
			init(ctx);
		}
				
	    private void init(Context ctx){

	    	final App app = (App)ctx.getApplicationContext();
	 		mTeams = app.getDataModel().getTeamsInCurrentSeason(ctx);
	 		// With pick_request 0 neither step runs and the full season list is shown.
	 		if(pick_request == PICK_REQUEST_FOLLOWED_TEAM)
	 			addNoTeamSelectedItem();
	 		if(pick_request == PICK_REQUEST_NOTIFICATION_TEAM)
	 			removeTeamsAlreadyManaged();
	        setOnProperItem();

	    }
	    
		private void addNoTeamSelectedItem(){
			final Team noTeamSelectedTeam = new Team();
			noTeamSelectedTeam.setId(-1);
			noTeamSelectedTeam.setTeamLogoUrl(null);
			noTeamSelectedTeam.setName("#BPL");
			noTeamSelectedTeam.setAbbreviation("#BPL");
			// Appended at the end, so it sits after the last real team in the carousel.
			mTeams.add(noTeamSelectedTeam);
		}
		
	    private void setOnProperItem(){
	    	if(!isAdded())
	    		return;
	    	if(pick_request == PICK_REQUEST_FOLLOWED_TEAM){
	    		final int followedTeamId = getUserModel(getActivity()).getFollowedTeamId();
		    	// If no id matches, items_shift keeps its value (0 on first build). With no
		    	// followed team (-1) it matches the placeholder, so the carousel opens on "#BPL".
		    	for(int i=0; i<mTeams.size(); i++){//TODO this is lame, but since it operates on very limited list, we might leave is as is
		    		if(mTeams.get(i).getId() == followedTeamId){
		    			items_shift = i;
		    			break;
		    		}
		    	}	    		
	    	}

	    }
	    
	    private void removeTeamsAlreadyManaged(){
	    	if(!isAdded())
	    		return;
	    	final List<TeamNotification> teamNotifications = getUserModel(getActivity()).getTeamNotificationSettings();
	    	final ArrayList<Integer> arrayTeamsIdsToRemove = new ArrayList<Integer>();
	    	if(teamNotifications != null){
		    	for(int i=0; i<teamNotifications.size(); i++){
		    		final int teamId = teamNotifications.get(i).getTeamId();
		    		arrayTeamsIdsToRemove.add(teamId);
		    	}	    		
	    	}
	    	
	    	// Iterates backwards so each removal does not shift indices still to be visited.
	    	for(int i=mTeams.size()-1; i>=0; i--){
	    		if(arrayTeamsIdsToRemove.contains(mTeams.get(i).getId()))
	    			mTeams.remove(i);
	    	}
	    }

	    
	    /**
	     *
	     * @param pos Position of teams carousel that was scrolled horizontally
	     * @return team that is positioned in the middle of that carousel
	     */
		@Override
		public Team getTeam(int pos){
			Utils.log("position: "+String.valueOf(pos));//DEBUG
			// Example with 20 teams and shift 5: pos 17 gives 22, and 22 % 20 = 2. pos -8 gives
			// -3, and (20 - 3 % 20) % 20 = 17. The outer % maps pos -20 to 0 instead of 20.
			pos += items_shift;
			// An empty list yields null, which positionSelected tolerates.
			return getTeamCount() == 0
					? 	null
					: mTeams.get(pos < 0   // if can be less than zero - list was scrolled to the right from initial position, so it has to be substracted from the end of list, not otherwise
							? (getTeamCount() - Math.abs(pos) % getTeamCount()) % getTeamCount()
							: pos  % getTeamCount()
					);
		}
		@Override
		public int getTeamCount(){
			return mTeams.size();
		}
		
	}

	@Override
	public void paralaxShift(int shift_from_left) {
		
	}

	@Override
	protected String getCanonicalName() {
		return SettingsPickTeamFragment.class.getCanonicalName();
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		// Re-runs init to reload and re-filter the team list, then asks the carousel to redraw.
		selectTeamWizardAdapter.init(getActivity());
		selectTeamWizardAdapter.notifyDataSetChanged();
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
		// The same screen name is logged in both pick modes.
		return "Settings - select followed team";
	}

}
