/*
 * Shows a vertical list of match statistics, one inflated row per category, each with left and
 * right values and a bar whose width reflects the left value's share of the total. setCategories
 * must run first: it resets the parallel lists that hold each category's last left and right
 * values and its percent flag, and it adds a row per category with both values at 0.
 * setCategoryValues then updates one row by index, either resizing the bar directly or animating
 * its horizontal scale from the old share to the new one. It stores the new values as the starting
 * point for the next call. The context must be an Activity, since rows are inflated through its
 * layout inflater.
 */
package uk.co.cyterex.premierleague.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class MatchStatisticsWidget extends LinearLayout {
    Context context;
    ArrayList<String> arrayCategories;
    ArrayList<Integer> arrayLeft;
    ArrayList<Integer> arrayRight;
    /**
     * Length of each bar scale animation in milliseconds.
     */
    int animationTime = 2000;
    ArrayList<Boolean> arrayPercentValues;
    
    public MatchStatisticsWidget(Context c, AttributeSet attrs) {
        super(c, attrs);
        context=c;
        setOrientation(VERTICAL);
    }
    
    public void setCategories(String[] categories){
        arrayCategories = new ArrayList<String>();
        arrayLeft = new ArrayList<Integer>();
        arrayRight = new ArrayList<Integer>();
        arrayPercentValues = new ArrayList<Boolean>();
        removeAllViews();
        // Each percent flag is added before addCategory, so isPercentValue finds the flag for
        // index i when the row is first drawn.
        for(int i = 0; i<categories.length; i++){
            arrayPercentValues.add(false);
            addCategory(categories[i], i);
        }
    }
    
    void addCategory(String s, int i){
        arrayCategories.add(s);
        arrayLeft.add(0);
        arrayRight.add(0);
        
        ViewGroup newVg = (ViewGroup) ((Activity) context).getLayoutInflater()
                .inflate(R.layout._match_summary_stat, null);

        ((RobotoTV)newVg.findViewById(R.id.txt_stat_name)).setText(s);

        addView(newVg);

        // Draws the new row with 0 and 0, which gives a bar at half the screen width.
        setCategoryValues(i, 0, 0, false);

    }

    public void setCategoryValues(int index, Integer leftVal, Integer rightVal,boolean animate){
        // A null value leaves both the row and the stored values unchanged.
        if(leftVal==null||rightVal==null) return;
        
        // Negative inputs are shown and measured as their absolute values.
        leftVal = Math.abs(leftVal);
        rightVal = Math.abs(rightVal);
        
        ViewGroup vg = (ViewGroup) getChildAt(index);

        ((RobotoTV)vg.findViewById(R.id.txt_stat_left)).setText(""+leftVal+(isPercentValue(index)?"%":""));
        ((RobotoTV)vg.findViewById(R.id.txt_stat_right)).setText(""+rightVal+(isPercentValue(index)?"%":""));

        View progresBar = vg.findViewById(R.id.progress_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progresBar.getLayoutParams();
        


        int totalWidth = Utils.getScreenWidth(context);
        float sourceScaleX;
        // Previous share: equal stored values count as 0.5, which also avoids dividing by zero
        // when both are 0. Stored values 3 and 1 give 0.75.
        if(arrayLeft.get(index).intValue()==arrayRight.get(index).intValue()) sourceScaleX = 0.5f;
        else sourceScaleX = (float)arrayLeft.get(index) / (arrayLeft.get(index)+arrayRight.get(index));
        // New share of the left value: left 6 and right 2 give 0.75.
        float targetScaleX;
         if(leftVal==rightVal) targetScaleX = 0.5f;
        else targetScaleX = (float) leftVal / (float) (leftVal + rightVal);


        // Logs diagnostics only for the category at index 3.
        if(index==3)
                        Utils.log(" leftVal: %d, rightVal: %d, total width %d, sourceScaleX %f  targetScaleX: %f,",leftVal, rightVal, totalWidth, sourceScaleX, targetScaleX);

        
        if(animate){
            // When animating, unchanged values skip the update entirely, and the stored values
            // stay as they are.
            if ((arrayLeft.get(index).intValue() == leftVal.intValue() && arrayRight.get(index).intValue() == rightVal.intValue())) return;

            // For animation the bar is laid out at full screen width and the ScaleAnimation scales
            // it from the old share to the new one. fillAfter keeps the final scale, so the bar
            // ends at totalWidth times targetScaleX.
            params.width=totalWidth;
            progresBar.setLayoutParams(params);
            ScaleAnimation anim = new ScaleAnimation(sourceScaleX, targetScaleX, 1f, 1f);
            anim.setDuration(animationTime);
            anim.setFillAfter(true);

            progresBar.startAnimation(anim);
        }else{
            // Without animation the width is set directly; a 1080 px screen at 0.75 gives 810.
            params.width = (int)(totalWidth*targetScaleX);
            progresBar.setLayoutParams(params);


        }
        
        // Stored after either path, so the next animated call starts from these values.
        arrayLeft.set(index, leftVal);
        arrayRight.set(index, rightVal);


    }

    public boolean isPercentValue(int index){
        // Indices beyond the flag list count as not being percent values.
        return index>=arrayPercentValues.size()?false:arrayPercentValues.get(index);
    }
    
    public void setPercentValue(int index, boolean isPercentValue){
        // Out-of-range indices are ignored. The flag affects only text drawn by later
        // setCategoryValues calls.
        if(index<arrayPercentValues.size())
            arrayPercentValues.set(index, isPercentValue);
    }


    
}
