/*
 * Score and team id for each side of a match.
 */
package uk.co.cyterex.premierleague.model.api;

public class TeamResultApiResponse {

	public TeamResult away_team;
	public TeamResult home_team;

	public static class TeamResult {

		public int score;
		public int id;
	}
}
