/*
 * Lets MainActivity ask the visible fragment to reload after new data arrives.
 */
package uk.co.cyterex.premierleague;

import android.content.Context;

public interface Refreshable {

	public void refresh(Context context, boolean force);
}
