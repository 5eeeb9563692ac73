/*
 * Lets paired banter lists mirror scroll shifts and hand over the master role.
 */
package uk.co.cyterex.premierleague.utils;

public interface BanterPromoListenerSyncList {
	public void layoutShift(int leftShift, int itemWidth);
	public void scrollMasterObtained();
}
