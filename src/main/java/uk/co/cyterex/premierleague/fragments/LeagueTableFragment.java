/*
 * Shows the league table as a list with one row per team, giving position, games played, wins,
 * draws, losses, goal difference and points, and opens the team's screen when a row is tapped. The
 * inner adapter loads the current standings from the application's data model when it is built,
 * and again when refresh is called with request_html true. Refresh without that flag only sets the
 * nav bar title, which is what each resume does. Row backgrounds mark table zones by position, and
 * the followed team's row gets its own text colour.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class LeagueTableFragment  extends FootballFragment implements Refreshable, AdapterView.OnItemClickListener{

	//****** UI ******//
	ListView mListview;
	StatisticRecordAdapter mAdapter;

	//****** Data & Logic ******//
	
	int statGroup = 0;
	/**
	 * Both values come from the "group" and "position" arguments and are only logged.
	 */
	int statPosition = 0;
	
	//****** constructors / activity listeners ******//
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments both values stay 0; a missing key also reads as 0.
		Bundle b = getArguments();
		
		if (b != null){
			statGroup = b.getInt("group");
			statPosition = b.getInt("position");
		}
		
		Utils.log("showing ranking for mode %d, position %d" , statGroup , statPosition);
				
        View v = inflater.inflate(R.layout.lay_league_table, container, false);
        
		mListview = (ListView) v.findViewById(R.id.listview_league_table);

		// The resource id is 0 because getView inflates its own row layout.
		mAdapter = new StatisticRecordAdapter(getActivity(), 0);
		
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		                
        setupClickListeners(v);
        
        return v;
	}

	private void setupClickListeners(View v)
	{
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		refresh(getActivity(), false);
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		if (getView() != null){
			if(request_html){
				mAdapter.refetchData();
                mAdapter.notifyDataSetChanged();	                
			}
			else{
				setNavBarTitle(R.string.fragment_title_league_table, true, false, true);
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	//****** handle callbacks ******//		
		@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		Bundle bun = new Bundle();
				
		try {
			// getItemAtPosition returns null past the end, and the cast chain then throws; the
			// exception is printed and no screen opens.
			bun.putInt(Team.TEAM_ID, ((SeasonTeamStatistic) mAdapter.getItemAtPosition(position)).getTeam(getActivity()).getId());
			
			Utils.setFragment(TeamFragment.class, bun, true, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	//****** adapter and classes ******//
		
	public class StatisticRecordAdapter extends ArrayAdapter<SeasonTeamStatistic> {
        /**
         * Null counts as an empty table: getCount returns 0.
         */
        public List<SeasonTeamStatistic> mRecords;
        /**
         * Holds -1 until the constructor reads the followed team; row colours compare team ids
         * against it.
         */
        private int mFavTeamId = -1;
        private LayoutInflater mInflater;
        
        public StatisticRecordAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

            // Loads through getActivity, so the adapter must be built while the fragment is
            // attached, as it is in onCreateView.
            refetchData();
            mInflater = LayoutInflater.from(context);
            
            mFavTeamId = getUserModel(getActivity()).getFollowedTeamId();
        }
        
        /**
         * Returns null instead of throwing when the position is out of range or the list is
         * missing.
         */
        public Object getItemAtPosition(int position) {
        	return mRecords != null && mRecords.size() > position ? mRecords.get(position) : null;
        }
        
        void refetchData()
        {
    		// reload the current table positions
        	App app = (App)getActivity().getApplication();

    		// Replaces the list reference; the caller must call notifyDataSetChanged afterwards,
    		// as refresh does.
    		mRecords = app.getDataModel().getCurrentPositionTeams(null);
        }

        @Override
        public int getCount() {
            if (mRecords == null) {
                return 0;
            }
            else {
                return mRecords.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates its layout and looks up its views once; a recycled row reuses the
            // holder stored as its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_league_table, null);
                holder = new ViewHolder();
                
                holder.tvNumber = (RobotoTV) convertView.findViewById(R.id.txt_position);
                holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_avatar);
                holder.tvTeamName = (RobotoTV) convertView.findViewById(R.id.txt_team_name);
                holder.tvP = (RobotoTV) convertView.findViewById(R.id.txt_stat_P);
                holder.tvW = (RobotoTV) convertView.findViewById(R.id.txt_stat_W);
                holder.tvD = (RobotoTV) convertView.findViewById(R.id.txt_stat_D);
                holder.tvL = (RobotoTV) convertView.findViewById(R.id.txt_stat_L);
                holder.tvGD = (RobotoTV) convertView.findViewById(R.id.txt_stat_GD);
                holder.tvPTS = (RobotoTV) convertView.findViewById(R.id.txt_stat_PTS);
                
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final SeasonTeamStatistic record = mRecords.get(position);
            final Team team = record.getTeam(getActivity());
            
            holder.tvNumber.setText("" + record.getPosition());
            holder.tvTeamName.setText(team.getShortName());
            holder.tvP.setText("" + record.getPlayed());
            holder.tvW.setText("" + record.getWins());
            holder.tvD.setText("" + record.getDraws());
            holder.tvL.setText("" + record.getLosses());
            
            // Goal difference is scored minus conceded, e.g. 30 scored and 20 conceded shows "10"
            // and 18 and 25 shows "-7".
            holder.tvGD.setText("" + (record.getGoalsScored() - record.getGoalsConceded()));
            
            holder.tvPTS.setText("" + record.getPoints());
            
            // The badge bitmap comes from the application's cache by team id.
            holder.imgLogo.setImageBitmap( App.getInstance().getTeamBadgeCache().getTeamBadge(team.getId()) );          

            
            // row background depends on the table zone
            
            setBackground( convertView, getBackground(position) );
            
            // The colour is set on every bind because a recycled row may have shown the followed
            // team before.
            boolean isFav = isFavTeam(record.getTeam(getActivity()).getId());
            
            if (isFav){
            	// Only the RobotoTV views that are direct children of the row's first child are
            	// recoloured.
            	this.setTextColor(((ViewGroup) convertView).getChildAt(0), getResources().getColorStateList(R.drawable.selector_txt_league_table_favorite));
            }
            else{
            	this.setTextColor(((ViewGroup) convertView).getChildAt(0), getResources().getColor(R.color.league_table_text));
            }
            
            convertView.setTag(holder);
            
			return convertView;
        }
        
        /**
         * Recolours each direct RobotoTV child of v; a null v changes nothing, and a non-null v
         * must be a ViewGroup.
         */
        private void setTextColor(View v, int color){
        	int childCounter;
        	
        	if( v != null ) {
        		childCounter = ((ViewGroup)v).getChildCount();
        	}
        	else {
        		childCounter = 0;
        	}
        	
        	View text;
        	
        	for( int i = 0; i < childCounter; i++) {
        		text = ((ViewGroup)v).getChildAt(i);
        		
        		if (text instanceof RobotoTV){
        			((RobotoTV) text).setTextColor(color);
        		}
        	}
        }
        
        /**
         * Same walk as the int overload, but applies a state list so colours follow pressed and
         * selected states.
         */
        private void setTextColor(View v, ColorStateList colorStateList){
        	int childCounter;
        	
        	if( v != null ) {
        		childCounter = ((ViewGroup)v).getChildCount();
        	}
        	else {
        		childCounter = 0;
        	}
        	
        	View text;
        	
        	for( int i = 0; i < childCounter; i++) {
        		text = ((ViewGroup)v).getChildAt(i);
        		
        		if (text instanceof RobotoTV){
        			((RobotoTV) text).setTextColor(colorStateList);
        		}
        	}
        }
        
        private void setBackground(View v, int resId){
            if( v != null ) {
            	v.setBackgroundResource( resId );
            }
        }
        
        /**
         * Chooses the row background by position. Example with 20 rows: positions 0 to 3 get the
         * top style, 4 and 17 to 19 get the bottom style, and 5 to 16 get the plain style. The top
         * check comes first, so in a short table it takes priority over the last three.
         */
        private int getBackground(int position){
        	int ret = R.drawable.selector_bg_cell_league_table_bot;
        	
        	int counter = getCount();
			
			if ( position < 4 ){ 
				ret = R.drawable.selector_bg_cell_league_table_top;
			}
			else if (position == 4 || position >= (counter - 3)){
	    		ret = R.drawable.selector_bg_cell_league_table_bot;
			}
			else{
				ret = R.drawable.selector_bg_cell_league_table;
			}
			
			return ret;
        }
		
		private boolean isFavTeam(int id)
		{
			return mFavTeamId == id;
		}        
    }
    
    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        public RobotoTV tvNumber;
        public RobotoTV tvTeamName;
        public RobotoTV tvP;
        public RobotoTV tvW;
        public RobotoTV tvD;
        public RobotoTV tvL;
        public RobotoTV tvGD;
        public RobotoTV tvPTS;
        public ImageView imgLogo;
	}

	@Override
	protected String getCanonicalName() {
		return LeagueTableFragment.class.getName();
	}

	@Override
	protected void onRefreshButtonPressed() {
	}
	
	@Override
	protected String[] getTweetInitialTextArray() {
		return new String[]{"#BPL"};
	}

	@Override
	protected boolean logEnterToFlurry() {
		// Entry to this screen is logged under the name below.
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		return "League table";
	}
}
