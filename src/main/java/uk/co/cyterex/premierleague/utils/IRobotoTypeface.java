/*
 * Views that read XML attributes and set a typeface by integer code.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.util.AttributeSet;

public interface IRobotoTypeface {
	void assignAttributes(Context context, AttributeSet attrs);

	public void setTypeface(int type);
}
