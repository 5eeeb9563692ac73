/*
 * Gson target for a match's event feed: MatchBanterItems carries the events as Event objects with
 * int boundary ids, the match status and teams.
 */
package uk.co.cyterex.premierleague.model.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.cyterex.premierleague.model.statics.Event;

public class EventListResponse {
	public static final Type TYPE = new TypeToken<EventListResponse>(){}.getType();

	public MatchBanterItems match_banter_items;

	public static class MatchBanterItems {
		public List<Event> banter_items;
		public int first_banter_item_id;
		public int last_banter_item_id;
		public String match_status;
		public TeamResultApiResponse teams;
	}

}
