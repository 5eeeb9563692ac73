/*
 * A Button that uses the app's Roboto typefaces. It starts with the regular face, then reads the
 * optional roboto_type attribute from XML and switches to medium or bold when that attribute
 * matches. setTypeface(int) maps the FontsHelper constants to the shared typeface objects.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import uk.co.cyterex.premierleague.R;

public class RobotoBTN extends Button implements IRobotoTypeface {
	
	/**
	 * Created from code there are no attributes, so only the regular face is set.
	 */
	public RobotoBTN(Context context) {
		super(context);
		setTypeface(FontsHelper.typeface_roboto_regular);
	}

	public RobotoBTN(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontsHelper.typeface_roboto_regular);
		assignAttributes(context, attrs);
	}
	

	@Override
	public void setTypeface(int roboto_type) {
		switch (roboto_type) {
		case FontsHelper.ROBOTO_REGULAR:
			setTypeface(FontsHelper.typeface_roboto_regular);
			break;
		case FontsHelper.ROBOTO_MEDIUM:
			setTypeface(FontsHelper.typeface_roboto_medium);
			break;
		case FontsHelper.ROBOTO_BOLD:
			setTypeface(FontsHelper.typeface_roboot_bold);
			break;

		// Unknown values, including the -1 used when the attribute holds no integer, keep the
		// current typeface.
		default:
			break;
		}
	}

	@Override
	public void assignAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoFontType);

	    int N = a.getIndexCount();
	    for (int i = 0; i < N; ++i)
	    {
	        int attr = a.getIndex(i);
	        switch (attr)
	        {
	        case R.styleable.RobotoFontType_roboto_type:
	            int roboto_type = a.getInteger(attr, -1);
	            setTypeface(roboto_type);
	            break;
	        }
	    }
	    a.recycle();
		
	}

}
