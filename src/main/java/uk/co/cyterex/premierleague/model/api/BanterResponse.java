/*
 * Gson target for banter feeds: each of the four Body fields holds one feed's items, first and
 * last item ids, match status and teams, and stays null when absent.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BanterResponse {

	public static final Type TYPE = new TypeToken<BanterResponse>(){}.getType();

	public Body club_banter_items;
	public Body league_banter_items;
	public Body match_banter_items;
	public Body team_banter_items;

	public static class Body {
		public List<BanterItem> banter_items;
		public Long first_banter_item_id;
		public Long last_banter_item_id;
		public String match_status;
		public TeamResultApiResponse teams;
	}
}
