package uk.co.cyterex.premierleague.utils;

import uk.co.cyterex.premierleague.model.statics.Team;

/**
 * Callbacks from SelectTeamHorizontal. positionSelected fires during layout passes, only when the
 * scroll shift has changed.
 */
public interface SelectTeamListener {
	/**
	 * Called when the center position changes. This can be called very often
	 * @param team Selected team
	 */
	public void positionSelected(Team team);
	
	/**
	 * Called when user double taps at one of the avatars.
	 * @param pos Position of double tapped element
	 */
	public void positionDoubleTapped(int pos);

	/**
	 * Called when user decides to select team.
	 * @param team Selected team
	 */
	public void teamSelected(Team team);
	
	/**
	 * Called when paralax is shifted
	 * @param shift Shift value
	 */
	public void paralaxShift(int shift);
	
}
