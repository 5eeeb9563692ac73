/*
 * Lets a fragment ask its host to resize the pager holding it.
 */
package uk.co.cyterex.premierleague;

import android.support.v4.app.Fragment;

public interface ViewPagerContainer {
	public void setPagerHeight(int height, Fragment fragment, int tableSize);
}
