/*
 * Shows a small slice of the league table around one team: it inflates one row per
 * SeasonTeamStatistic into a container, and a tap on that container opens the league table
 * fragment. The team id starts as TEAM_EMPTY, and the first refresh replaces it with the user's
 * followed team from the hosting MainActivity; setTeamId refreshes only when the id changes.
 * refreshTeams asks the activity's data model for the rows around the team and hands them to
 * setData. setData rebuilds every row, marks the middle one with an arrow and highlights the row
 * of the given team. The context must be a MainActivity, or the casts throw ClassCastException.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.fragments.LeagueTableFragment;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class CurrentPositionWidget extends LinearLayout {

    /**
     * Sentinel meaning no team has been chosen yet; refreshTeams swaps it for the followed team.
     */
    public static final int TEAM_EMPTY=-13;
    int mTeamId = TEAM_EMPTY;

    /**
     * Set on the item container by each setData call. If opening LeagueTableFragment fails, the
     * stack trace is printed and the exception is not thrown on.
     */
    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //foward user to league table
            try {
                Utils.setFragment(LeagueTableFragment.class, null, true, getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static final int MOCK_ITEMS = 5;

    public CurrentPositionWidget(Context context) {
        super(context);

        init();
    }
    public CurrentPositionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_current_position_widget, this);
    }
    
    public void refresh(Context context, boolean request_html){
        if(getContext()!=null){
    
            refreshTeams();
        }
    }
    
    /**
     * Setting the same id again does nothing, so callers can set it repeatedly without rebuilding
     * the rows.
     */
    public void setTeamId(int teamId){
        int oldTeamId = mTeamId;
        mTeamId = teamId;
        
        if(oldTeamId!=mTeamId) refresh(getContext(), false);
        
    }
    private void refreshTeams(){
        if(mTeamId==TEAM_EMPTY) {
            // The team is read from the user model here so the widget can show data before any
            // team is set explicitly. Once stored, later refreshes keep this id.
            mTeamId = ((MainActivity) getContext()).getUserModel().getFollowedTeamId();
        }
        
        List<SeasonTeamStatistic> teamStatistics = ((MainActivity) getContext()).getDataModel().getCurrentPositionTeams(mTeamId);
        if(teamStatistics!=null){
            setData(mTeamId, teamStatistics);
        }else{
            // When the data model returns null, one default SeasonTeamStatistic is shown as a
            // placeholder row, with -1 passed as the followed id.
            setData(-1, new ArrayList<>(Arrays.asList(new SeasonTeamStatistic())));
        }
    }

    public void setData(int followedTeamId, List<SeasonTeamStatistic> listItems){
        LinearLayout layItemsContainer = (LinearLayout)findViewById(R.id.current_position_items_contener);
    
        // Old rows are removed first, so a repeated refresh replaces the rows instead of appending
        // to them.
        layItemsContainer.removeAllViews();

        layItemsContainer.setOnClickListener(onClickListener);

        // Integer division picks the arrow row: 5 items give index 2, 4 items give index 2, and 1
        // item gives index 0.
        int center_item = listItems.size()/2;
        for(int i = 0; i < listItems.size(); i++){      

            LinearLayout row = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_current_postion_row, null);
            fillRow(row, listItems.get(i), followedTeamId);
            // Only the last row hides its bottom border.
            if(i + 1 == listItems.size()){
                row.findViewById(R.id.current_position_border_bottom).setVisibility(View.INVISIBLE);
            }
            if(i == center_item){
                row.findViewById(R.id.current_position_arrow_right).setVisibility(View.VISIBLE);
            }
            layItemsContainer.addView(row);

        }

    }

    /**
     * Fills one row with the position, short team name, games played, goal difference and points.
     * Goal difference is goals scored minus goals conceded, so 40 scored and 25 conceded show 15.
     * The badge bitmap comes from the app-wide badge cache, keyed by team id.
     */
    private void fillRow(ViewGroup parent, SeasonTeamStatistic teamStatistic, int followedTeamId){
        Team team = teamStatistic.getTeam(getContext());

        ((RobotoTV)parent.findViewById(R.id.current_position_txt_position)).setText(String.valueOf(teamStatistic.getPosition()));
        ((RobotoTV)parent.findViewById(R.id.current_position_txt_team_name)).setText(team.getShortName());
        ((RobotoTV)parent.findViewById(R.id.current_position_txt_p)).setText(String.valueOf(teamStatistic.getPlayed()));
        ((RobotoTV)parent.findViewById(R.id.current_position_txt_gd)).setText(String.valueOf(teamStatistic.getGoalsScored()-teamStatistic.getGoalsConceded()));
        ((RobotoTV)parent.findViewById(R.id.current_position_txt_pts)).setText(String.valueOf(teamStatistic.getPoints()));

        ImageView nImage = (ImageView)parent.findViewById(R.id.current_position_img_avatar);
        nImage.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(team.getId()));

        // Only the row whose team id equals followedTeamId gets the highlighted color state list
        // on all five text fields; other rows keep the colors from the layout.
        if (team.getId() == followedTeamId) {
            ((RobotoTV)parent.findViewById(R.id.current_position_txt_position)).setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV)parent.findViewById(R.id.current_position_txt_team_name)).setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV)parent.findViewById(R.id.current_position_txt_p)).setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV)parent.findViewById(R.id.current_position_txt_gd)).setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
            ((RobotoTV)parent.findViewById(R.id.current_position_txt_pts)).setTextColor(getResources().getColorStateList(R.drawable.selector_txt_league_table_highlighted));
        }
    }
    

}
