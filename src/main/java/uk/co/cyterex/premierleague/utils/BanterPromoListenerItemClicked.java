/*
 * Receives the BanterItem whose avatar or message was tapped in a banter list.
 */
package uk.co.cyterex.premierleague.utils;

import uk.co.cyterex.premierleague.model.api.BanterItem;

public interface BanterPromoListenerItemClicked {
	public void banterAvatarClicked(BanterItem banterItem);
	public void banterMsgClicked(BanterItem banterItem);
}
