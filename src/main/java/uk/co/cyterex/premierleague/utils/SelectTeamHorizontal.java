/*
 * A horizontal carousel of team badges built on HorizontalListView. Its adapter repeats the team
 * list many times so that scrolling seems endless, and it maps list positions back onto teams
 * modulo the team count. Each layout pass reports the team under the current scroll shift to a
 * SelectTeamListener, and a tap on an item reports that team as chosen. Screen and item widths are
 * measured in init and kept in static fields that the adapter also reads.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.statics.Team;

public class SelectTeamHorizontal extends HorizontalListView{
	
	/**
	 * Static, so shared by every instance and by the adapter; each constructor overwrites them
	 * with the current screen width.
	 */
	static int SCREEN_WIDTH = 0;
	static int CHILD_WIDTH = 0;
	
    boolean mNeedsRedraw =false;
    
    SelectTeamListener listener = null;

    /**
     * Starts at -1 so that the first layout always reports a team.
     */
    private int lastShift = -1;
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			if(listener != null){
				Adapter adapter = (Adapter)getAdapter();
				listener.teamSelected(adapter.getTeam(adapter.getIdFromPosition(position)));
			}
		
		}};
    
    
    public SelectTeamHorizontal(Context context) {
		super(context);
		init();
	}
    
    public SelectTeamHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
    

    public SelectTeamHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}



	public void setListener(SelectTeamListener listener){
    	this.listener = listener;
    }
   

    public static abstract class Adapter extends BaseAdapter{
    	
    	private LayoutInflater mInflater;
    	// To Make it Infinite
    	public static final int COUNT_MULTIPLICATOR = 100000;
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	Handler mHandler = new Handler();
    	
    	public Adapter(Context context) {
    		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public  abstract Team getTeam(int pos);
    	
    	// Index of the team at this position
    	public long getItemId(int pos) {
    		
    		// Maps a repeated position back to a team index: with 3 teams, position 7 gives 1.
    		return pos % getTeamCount();
    	}
    	
    	abstract public int getTeamCount();
    	
    	// Get Count of items
    	public int getCount() {
    		// Two or more teams are repeated COUNT_MULTIPLICATOR times, so 3 teams give 300000
    		// rows; a single team gives one row, and no teams give none.
    		return getTeamCount() > 1 ? getTeamCount() * COUNT_MULTIPLICATOR : getTeamCount() == 1 ? getTeamCount() : 0;
    	}
    	
    	// Get Element at a position
    	public Object getItem(int pos) {
    		return pos % getTeamCount();
    	}
    	
    	// Get View Item
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder viewHolder;
    		
    		if(convertView == null)
    		{
    			convertView = mInflater.inflate(R.layout.row_select_team_gallery, null);
    			viewHolder = new ViewHolder();
    			viewHolder.imgAvatar = (ImageView)convertView.findViewById(R.id.img_avatar);
    			viewHolder.imgShadow = (ImageView) convertView.findViewById(R.id.img_shadow);
    			viewHolder.layImageContainer = (LinearLayout) convertView.findViewById(R.id.gallery_avatar_holder);
    		}else{
    			Utils.log("View", "viewHolder exists");
    			viewHolder = (ViewHolder) convertView.getTag();
    			
    		}
    		
    		// Badges are sized once per recycled row after the screen width is known, and resized
    		// on the holder stops later bindings from redoing it.
    		if(SCREEN_WIDTH != 0 && !viewHolder.resized ){
    			try{
	    		    // If the image view has no drawable yet, this throws, the catch below skips
	    		    // the resize and resized stays false, so the next binding tries again.
	    		    int w = viewHolder.imgAvatar.getDrawable().getIntrinsicWidth();
	    		    int h = viewHolder.imgAvatar.getDrawable().getIntrinsicHeight();
	    		    
	    		    // Scale the badge by its aspect ratio so its height follows the screen width
	    		    float scale = (float)SCREEN_WIDTH/1.55f / (float)h;
	    		    // The scaled height is always SCREEN_WIDTH/1.55: on a 1080 px screen with a
	    		    // 200 px tall drawable, scale is about 3.48, giving about 696 px.
	    		    int h_scaled = (int) (h*scale);
	    		    int w_scaled = (int) (w*scale);
	    		    
	    		    // The container is half the screen wide, matching CHILD_WIDTH, and 0.6 of it
	    		    // tall, so 540 by 648 px on a 1080 px screen.
	    		    viewHolder.layImageContainer.setLayoutParams(new LinearLayout.LayoutParams(SCREEN_WIDTH/2, (int) (SCREEN_WIDTH*0.6)));
	    		    viewHolder.imgAvatar.setLayoutParams(new LinearLayout.LayoutParams(w_scaled, h_scaled));
	    		    viewHolder.imgAvatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    		viewHolder.resized = true;
    		    
    		  }catch (Exception e){}
    		}
    		
    		
    		// The raw list position is passed here, and it can be far above getTeamCount because
    		// of the repetition.
    		Team team = getTeam(position);
    		
    		viewHolder.imgAvatar.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(team.getId()));
    		
    		// The holder is stored on every binding, so a newly inflated row carries it when the
    		// row comes back as convertView.
    		convertView.setTag(viewHolder);
    		
    		return convertView;
    	}
    	
    	private class ViewHolder{
    		ImageView imgAvatar;
    		ImageView imgShadow;
    		LinearLayout layImageContainer;
    		boolean resized = false;
    		LinearLayout parent;
    		
    	}
    	
		int getIdFromPosition(int position) {
			
			return position % getCount();
		}
    	
    }
    
	@Override  
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
			
		moveToCenter();
	}
    
    
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom){
    	super.onLayout(changed, left, top, right, bottom);
    	
    	int currentShift =  getScrollShift();
    	
    	// onLayout runs on every layout pass while scrolling; comparing with lastShift fires
    	// positionSelected only when the shift has changed.
    	if(listener != null && getAdapter() != null && currentShift != lastShift ){
    		listener.positionSelected(((Adapter)getAdapter()).getTeam(getPositionFromShift(getScrollShift())));
    		lastShift = currentShift;
    	}
    }

    @Override
    public void moveToCenter() {
    	super.moveToCenter();
    }

    private void init(){
    	Utils.log("init");
    	SCREEN_WIDTH = Utils.getScreenWidth(getContext());
    	
    	// Each item is half the screen wide, so a 1080 px screen gives 540 px items.
    	CHILD_WIDTH = SCREEN_WIDTH/2;
    	super.setChildWidth(CHILD_WIDTH);
    	super.setScreenWidth(SCREEN_WIDTH);
    	
    	Utils.log("screen_width: " + String.valueOf(SCREEN_WIDTH));
    	
    	setClipChildren(false);
    	if(Build.VERSION.SDK_INT > 9){
    	}
    	
    	
    }

    @Override
    protected void onFinishInflate() {
        try {
            // The click listener is attached once inflation is done, and a tap passes the team to
            // teamSelected.
            setOnItemClickListener(onItemClickListener);
            return;
        } catch (Exception e) {
            throw new IllegalStateException(
                    "The root child of PagerContainer must be a ViewPager");
        }
    }
    
}
