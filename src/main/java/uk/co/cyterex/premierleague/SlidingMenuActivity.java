/*
 * Lets callers set how the host's sliding menu responds to touches.
 */
package uk.co.cyterex.premierleague;

public interface SlidingMenuActivity {
	
	public void setMenuReactsToEdge(boolean edge_only);
}
