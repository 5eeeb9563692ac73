/*
 * Shows one page of the home screen's match card, either fixtures or results as chosen by the id
 * in its arguments, with one highlighted match and the remaining matches listed under day labels.
 * newInstance stores the id and name as arguments, and readBundle copies them into fields before
 * the view is built and again on every refresh. Each resume calls refresh, which pulls the list
 * from the parent HomeFragment, rebuilds the card and rows, then calls refreshSize to measure the
 * content and report its height to the parent. The parent must be a HomeFragment that also
 * implements ViewPagerContainer, because refresh and refreshSize cast it to both.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.ViewPagerContainer;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.Consts;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.TimeHelper;
import uk.co.cyterex.premierleague.utils.Utils;

public class HomeMatchesFragment extends FootballFragment implements Refreshable, ViewTreeObserver.OnGlobalLayoutListener {


    //****** Constants ******//
    public static final int FIXTURES_FRAGMENT_ID = 0;

    /**
     * Argument key for the page id; a missing key falls back to FIXTURES_FRAGMENT_ID in
     * readBundle.
     */
    public static final String FRAG_ID = "fragment_id";
    /**
     * Argument key for the page name; a missing key leaves frag_name unchanged.
     */
    public static final String FRAG_NAME = "fragment_name";
    public static final long MATCHES_LIMIT = 11;

    /**
     * Indexed by frag_id when "see all" is clicked: 0 opens MenuFixturesFragment and 1 opens
     * MenuResultsFragment, so these are the only ids with a target.
     */
    public static final List<Class<?>> seeAllClasses = new ArrayList<Class<?>>(Arrays.asList(MenuFixturesFragment.class, MenuResultsFragment.class));

    /**
     * Static, so it is shared by every instance; refreshSize overwrites it with each new height
     * and it is read only in that method's log line.
     */
    public static int lastRefreshedSize = 0;

    //****** Data & Logic ******//

    int lastHeight;
    /**
     * Selects the list: refresh asks the parent for fixtures when this equals FIXTURES_FRAGMENT_ID
     * and for results otherwise.
     */
    int frag_id = 0;
    String frag_name = "";

    //****** constructors / activity listeners ******//

    public static HomeMatchesFragment newInstance(int frag_id, String frag_name) {
        HomeMatchesFragment f = new HomeMatchesFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        // Arguments survive fragment re-creation, so readBundle takes the values from here rather
        // than relying on the fields.
        args.putInt(FRAG_ID, frag_id);
        args.putString(FRAG_NAME, frag_name);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_home_fixtures, container, false);

        // Must run before setupClickListeners, which uses frag_name for the button label.
        readBundle();

        setupClickListeners(v);

        return v;
    }

    private void setupClickListeners(View v) {

        ViewGroup fixtures = (ViewGroup) v.findViewById(R.id.see_all_fixtures_ref);

        fixtures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frag_id is read when the click happens, so it reflects the latest readBundle.
                Utils.setFragment(seeAllClasses.get(frag_id), null, MainActivity.MODE_CLEAR_WHOLE_STACK, 0, HomeMatchesFragment.this);
            }
        });

        TextView label = (TextView) fixtures.findViewById(R.id.label);
        // The page name is lowercased after a space, so a name of "Fixtures" ends the label with "
        // fixtures".
        label.setText(getResources().getString(R.string.home_matches_see_all_button_text) + " " + frag_name.toLowerCase());
    }

    private void readBundle() {

        Bundle bun = getArguments();

        if (bun != null) {
            frag_id = bun.containsKey(FRAG_ID) ? bun.getInt(FRAG_ID) : FIXTURES_FRAGMENT_ID;

            if (bun.containsKey(FRAG_NAME))
                frag_name = bun.getString(FRAG_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the rows on every resume so they follow the parent's current list.
        refresh(getActivity(), false);
    }

    @Override
    public void refresh(Context context, boolean request_html) {

        // The parent can trigger refresh when this fragment has no view; that case only logs.
        if (getView() == null) {

            Utils.log("GET VIEW == NULL");

        } else if (isAdded()) {

            readBundle();

            // Passing true requests fixtures and false requests results.
            List<Match> listMatches = ((HomeFragment) getParentFragment()).getMatchesList(frag_id == FIXTURES_FRAGMENT_ID);

            // INVISIBLE still keeps the card's space. On this path the rows are cleared, but the
            // pager height is not re-measured.
            if (listMatches.size() <= 0) {

                ViewGroup first_fixture = (ViewGroup) getView().findViewById(R.id.first_fixture_container);
                first_fixture.setVisibility(View.INVISIBLE);
                ((ViewGroup) getView().findViewById(R.id.fixtures_container)).removeAllViews();

            } else {
                Match firstMatch = listMatches.get(0);

                // When a team is followed, the first match that team plays in, home or away,
                // becomes the highlighted card; otherwise it is the list's first match. Example:
                // following team 7 with [3 v 5, 7 v 2, 9 v 7] highlights 7 v 2.
                if (getUserModel(getActivity()).getFollowedTeamId() != Consts.NO_TEAM_SELECTED_ID) {
                    int position = 0;
                    for (Match match : listMatches) {
                        if (match.getHomeTeamID() == getUserModel(getActivity()).getFollowedTeamId() || match.getAwayTeamID() == getUserModel(getActivity()).getFollowedTeamId()) {
                            firstMatch = listMatches.get(position);
                            break;
                        }
                        position += 1;
                    }

                }

                ViewGroup fixtures = (ViewGroup) getView().findViewById(R.id.fixtures_container);
                // Clearing first keeps repeated refreshes from stacking duplicate rows.
                fixtures.removeAllViews();

                addFixtureFirst(firstMatch, getView());

                // Placeholder so the first listed match normally gets a header; after that a grey
                // label is added only when the section text changes, so matches on the same day
                // share one header.
                String section_name = "section name";

                for (int i = 0; i < listMatches.size(); i++) {

                    // A failure on one match is printed and only that row is skipped; the loop
                    // continues.
                    try {
                        Match match = listMatches.get(i);

                        // The highlighted match is skipped by id, and so is any other entry with
                        // the same id.
                        if (match.getId() != firstMatch.getId()) {
                            String actual_section = getSectionName(match);

                            if (actual_section != null && !actual_section.equals(section_name)) {
                                this.addLabelGrey(actual_section, fixtures);
                                section_name = actual_section;
                            }

                            addFixtureNormal(match, fixtures);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Runs after every row is added so the reported height covers the whole list.
                refreshSize();
            }
        }
    }

    /**
     * Short label for the highlighted card. This mapping treats a daysBetween result of 0 as
     * "Today", -1 as "Tomorrow" and 1 as "Yesterday"; every other day falls to the weekday-month
     * form of the date.
     */
    public String getShorSectionName(Match match) {

        int days_from_now = TimeHelper.daysBetween(MatchTimeHelper.getDateMiliseconds(match.getDate()));

        String ret;

        if (days_from_now == 0) {
            ret = "Today";
        } else if (days_from_now == -1) {
            ret = "Tomorrow";
        } else if (days_from_now == 1) {
            ret = "Yesterday";
        } else {

            ret = MatchTimeHelper.getTimeWeekDayMonthDate(match.getDate());

        }

        return ret;
    }

    /**
     * Same day mapping as getShorSectionName, but the fallback uses the full section date form;
     * used for the list headers.
     */
    public String getSectionName(Match match) {

        int days_from_now = TimeHelper.daysBetween(MatchTimeHelper.getDateMiliseconds(match.getDate()));

        String ret;

        if (days_from_now == 0) {
            ret = "Today";
        } else if (days_from_now == -1) {
            ret = "Tomorrow";
        } else if (days_from_now == 1) {
            ret = "Yesterday";
        } else {

            ret = MatchTimeHelper.getTimeFullSectionDate(match.getDate());

        }

        return ret;
    }

    public void addFixtureNormal(Match match, ViewGroup vg) {

        // Builds one list row; the tag holds the match id that onMatchItemClick reads back to open
        // that match.
        ViewGroup newVg = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.row_home_fixture, null);

        ((RobotoTV) newVg.findViewById(R.id.txt_hour)).setText(MatchTimeHelper.getTimeString(match));

        ((RobotoTV) newVg.findViewById(R.id.txt_team_left)).setText(match.getHomeTeam(getActivity()).getShortName());
        ((RobotoTV) newVg.findViewById(R.id.txt_team_right)).setText(match.getAwayTeam(getActivity()).getShortName());

        this.setLeftColor(R.id.txt_hour, match, newVg);
        this.setCenterColor(R.id.txt_v, match, newVg);

        this.setResultView(R.id.txt_v, match, newVg);

        newVg.setTag(match.getId());
        newVg.setOnClickListener(onMatchItemClick);

        vg.addView(newVg);

    }

    void addFixtureFirst(Match firstMatch, View v) {


        // The card view is reused across refreshes, so each visibility and text is set explicitly
        // on every call.
        ViewGroup first_fixture = (ViewGroup) v.findViewById(R.id.first_fixture_container);
        // An earlier refresh with no matches hid the card.
        first_fixture.setVisibility(View.VISIBLE);

        Utils.setTeamImage((ImageView) first_fixture.findViewById(R.id.img_team_left), firstMatch.getHomeTeam(getActivity()));
        Utils.setTeamImage((ImageView) first_fixture.findViewById(R.id.img_team_right), firstMatch.getAwayTeam(getActivity()));

        // Live matches hide the date line; every other match shows it.
        if (firstMatch.isLiveMatch()) {
            first_fixture.findViewById(R.id.txt_date).setVisibility(View.GONE);
        } else {
            first_fixture.findViewById(R.id.txt_date).setVisibility(View.VISIBLE);
        }

        ((RobotoTV) first_fixture.findViewById(R.id.txt_date)).setText(getShorSectionName(firstMatch));
        ((RobotoTV) first_fixture.findViewById(R.id.txt_hour)).setText(MatchTimeHelper.getTimeString(firstMatch));

        this.setLeftColor(R.id.txt_hour, firstMatch, first_fixture);
        this.setCenterColor(R.id.txt_v, firstMatch, first_fixture);

        this.setResultView(R.id.txt_v, firstMatch, first_fixture);

        first_fixture.setTag(firstMatch.getId());
        first_fixture.setOnClickListener(onMatchItemClick);


    }

    /**
     * Shows the score once the period is no longer STATUS_BEFORE_MATCH, e.g. home 2 and away 1
     * gives "2 - 1"; before kick-off it shows "  V  ".
     */
    void setResultView(int viewId, Match match, View viewParent) {

        String result;

        if (match.getPeriod() != Match.STATUS_BEFORE_MATCH) {
            result = match.getHomeTeamScore() + " - " + match.getAwayTeamScore();

        } else {
            result = "  V  ";
        }

        ((RobotoTV) viewParent.findViewById(viewId)).setText(result);

    }

    /**
     * Live matches use the home-matches time selector for the time text; all others use the cell_5
     * selector.
     */
    void setLeftColor(int viewId, Match match, View parent) {
        Utils.setTextViewColorState(viewId, match.isLiveMatch() ? getResources().getColorStateList(R.drawable.selector_txt_home_matches_time) : getResources().getColorStateList(R.drawable.selector_txt_cell_5), parent);
    }

    /**
     * The centre text uses cell_5 only for a match that has started but is not live; live and
     * not-yet-started matches use the home-matches time selector, the reverse of the live case in
     * setLeftColor.
     */
    void setCenterColor(int viewId, Match match, View parent) {
        Utils.setTextViewColorState(viewId, ((!match.isLiveMatch()) && (match.getPeriod() != Match.STATUS_BEFORE_MATCH)) ? getResources().getColorStateList(R.drawable.selector_txt_cell_5) : getResources().getColorStateList(R.drawable.selector_txt_home_matches_time), parent);
    }

    /**
     * Shared by the highlighted card and every list row; it reads the match id from the tag and
     * opens MatchFragment, printing any exception.
     */
    View.OnClickListener onMatchItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {

                Bundle bun = new Bundle();
                bun.putInt(MatchFragment.MATCH_ID, (Integer) v.getTag());

                Utils.setFragment(MatchFragment.class, bun, true, HomeMatchesFragment.this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Inserts a day header after hiding the bottom border of the last added row, so no divider
     * sits directly above a header.
     */
    void addLabelGrey(String name, ViewGroup vg) {

        //Remove bottom border on the last record
        ViewGroup previousRecord = (ViewGroup) vg.getChildAt(vg.getChildCount() - 1);


        // With no children yet, getChildAt(-1) returns null, so the first header touches no
        // border.
        if (previousRecord != null) {
            View border = previousRecord.findViewById(R.id.border_bottom);

            if (border != null) {
                border.setVisibility(View.INVISIBLE);
            }
        }

        ViewGroup newVg = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout._label_grey, null);

        TextView txtLabel = (TextView) newVg.findViewById(R.id.txt_label);
        txtLabel.setText(name);

        vg.addView(newVg);

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    private void setContainerHeight() {

        Utils.log("setContainerHeight()");

        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        getView().requestLayout();
    }

    @Override
    public void onGlobalLayout() {
        Utils.log("refreshSize()");
    }

    /**
     * Measures the root with UNSPECIFIED in both directions, so the height is the full content
     * height and not bounded by the pager's current size, then passes it to the parent along with
     * this fragment and frag_id; returns 0 when there is no view.
     */
    public int refreshSize() {

        Utils.log("refresh view pager refreshSize()");

        int measuredHeight = 0;

        if (getView() != null) {

            getView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            measuredHeight = getView().getMeasuredHeight();

            Utils.log("refresh view pager lastRefreshed = " + String.valueOf(lastRefreshedSize) + " , measured = " + String.valueOf(measuredHeight));

            lastRefreshedSize = measuredHeight;

            Utils.log("refresh view pager fixtures fragment measured height  %d", measuredHeight);

            ((ViewPagerContainer) getParentFragment()).setPagerHeight(measuredHeight, this, frag_id);

            getView().invalidate();
        }

        return measuredHeight;
    }

    //****** handle callbacks ******//

    @Override
    protected void onRefreshButtonPressed() {

    }

    /**
     * Entry is not logged for this page.
     */
    @Override
    protected boolean logEnterToFlurry() {
        return false;
    }

    @Override
    protected String getFlurryScreenName() {
        return "";
    }

    @Override
    protected String getCanonicalName() {
        return HomeMatchesFragment.class.getName();
    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Text offered first when sharing from this screen.
        return new String[]{"#BPL"};
    }
}
