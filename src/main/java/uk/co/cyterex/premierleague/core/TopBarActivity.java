/*
 * Declares a single menu-toggle callback for activities that host the top bar.
 */
package uk.co.cyterex.premierleague.core;

public interface TopBarActivity {
	public void toggleMenu();
}
