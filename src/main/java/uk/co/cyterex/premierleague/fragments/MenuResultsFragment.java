/*
 * Results form of MenuFixturesFragment, using the results type and logging screen entry as
 * "Results".
 */
package uk.co.cyterex.premierleague.fragments;

public class MenuResultsFragment extends MenuFixturesFragment {
	
	@Override
	protected int getFragmentType() {
		return FRAGMENT_TYPE_RESULTS;
	}
	
	//Flurry
	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		return "Results";
	}
}
