/*
 * Holds a team id for notifications; it is set in the constructor and can be changed later.
 */
package uk.co.cyterex.premierleague.model;

public class TeamNotification {

	private int team_id;

    public TeamNotification(int teamId) {
        this.team_id = teamId;
    }

    public int getTeamId() {
		return team_id;
	}

	public void setTeamId(int team_id) {
		this.team_id = team_id;
	}
}
