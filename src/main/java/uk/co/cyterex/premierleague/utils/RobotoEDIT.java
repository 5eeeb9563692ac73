/*
 * An EditText from the HoloEverywhere library that applies the Roboto typefaces the same way. The
 * constructor sets the regular face and then applies a roboto_type attribute from XML, if one is
 * given.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.holoeverywhere.widget.EditText;

import uk.co.cyterex.premierleague.R;

public class RobotoEDIT extends EditText implements IRobotoTypeface {

	public RobotoEDIT(Context context, AttributeSet attrs) {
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

		// An unmatched value leaves the regular face set by the constructor.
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
	    // Returns the TypedArray to the system pool, so it must come after every value has been
	    // read.
	    a.recycle();
		
	}

}
