/*
 * Receives the list position that a banter list reports as centred.
 */
package uk.co.cyterex.premierleague.utils;

public interface BanterPromoListenerPositionChanged {
	public void positionSelected(int position);
}
