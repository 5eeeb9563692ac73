/*
 * A HoloEverywhere TextView that sets the Roboto regular face and then overrides it with the
 * roboto_type XML attribute. Both constructors run these steps after the superclass has applied
 * any style, so the typeface chosen here replaces one from that style.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.holoeverywhere.widget.TextView;

import uk.co.cyterex.premierleague.R;

public class RobotoTV extends TextView implements IRobotoTypeface{

	public RobotoTV(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontsHelper.typeface_roboto_regular);
		assignAttributes(context, attrs);
	}
	
	public RobotoTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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

		default:
			break;
		}
	}

	@Override
	public void assignAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoFontType);

		// Only attributes actually present in the XML are visited, so a view without roboto_type
		// stays regular.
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
