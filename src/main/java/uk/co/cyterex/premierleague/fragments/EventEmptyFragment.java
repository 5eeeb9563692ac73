/*
 * Placeholder screen for a match that has no events: it reads the match id from the arguments,
 * looks up the Match in the data model, and shows a fixed empty-state message. Resume sets the nav
 * bar title to the match title, and the initial tweet text is built on first use from the two team
 * abbreviations. Entry to this screen is not logged to Flurry.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Match;

public class EventEmptyFragment extends FootballFragment {
    private Match mMatch;
    private String mTweetDefaultText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_match_events_empty, container, false);
        Bundle params = getArguments();
        // Defaults to -1 when the arguments carry no match id, and that id is passed to getMatch
        // as is.
        int matchId = params.getInt(EventFragment.MATCH_ID, -1);
        mMatch = getDataModel(getActivity()).getMatch(matchId);

        setupViews(v);

        return v;
    }

    private void setupViews(View v) {
        ((TextView) v.findViewById(R.id.txt_no_matches)).setText(R.string.events_empty_body);
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Built once and cached; for home and away abbreviations AAA and BBB the text is "#AAA
        // #BBB", and building it requires mMatch to be non-null.
        if (mTweetDefaultText == null) {
            mTweetDefaultText = "#" + mMatch.getHomeTeam(getActivity()).getAbbreviation() + " #" +
                    mMatch.getAwayTeam(getActivity()).getAbbreviation();
        }
        return new String[]{mTweetDefaultText};
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {
        setNavBarTitle(R.string.the_match, true, false, true);
    }

    @Override
    protected String getCanonicalName() {
        return EventEmptyFragment.class.getCanonicalName();
    }

    @Override
    protected void onRefreshButtonPressed() {

    }

    @Override
    protected boolean logEnterToFlurry() {
        // Returning false turns off entry logging, so the empty screen name below is not used for
        // it.
        return false;
    }

    @Override
    protected String getFlurryScreenName() {
        return "";
    }
}
