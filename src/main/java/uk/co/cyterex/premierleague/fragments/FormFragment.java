/*
 * Shows one of three lists for a single match, chosen by the form-type argument: a selected team's
 * recent results, the two teams' head-to-head results, or the selected team's lineup. onCreateView
 * reads the match and both team ids, resolves the teams through the data model, and binds views
 * only when every argument is present and both teams are found. Tapping a team badge flips
 * isHomeTeamSelected, slides the tip marker under that badge, updates the label and rebuilds the
 * list. The refresh button also rebuilds the list. Match lists also fill the MatchResultWidget
 * strip, one slot per row.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.statics.CurrentFormMatch;
import uk.co.cyterex.premierleague.model.statics.HeadToHeadMatch;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.MatchPlayer;
import uk.co.cyterex.premierleague.model.statics.Player;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.LineupsPopupWindow;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.MatchResultWidget;

public class FormFragment extends FootballFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Argument keys are prefixed with the canonical class name, and all four must be present or no
	 * views are bound.
	 */
	public static final String EXTRA_PARAM_FORM_TYPE = FormFragment.class.getCanonicalName() + "_form_type";
	public static final String EXTRA_PARAM_MATCH_ID = FormFragment.class.getCanonicalName() + "_match_id";
	public static final String EXTRA_PARAM_HOME_TEAM_ID = FormFragment.class.getCanonicalName() + "_home_team_id";
	public static final String EXTRA_PARAM_GUEST_TEAM_ID = FormFragment.class.getCanonicalName() + "_guest_team_id";

	/**
	 * Values read from EXTRA_PARAM_FORM_TYPE; each one picks a branch in every switch below.
	 */
	public static final int FORM_TYPE_CURRENT = 0;
	public static final int FORM_TYPE_HEAD_TO_HEAD = 1;
	public static final int FORM_TYPE_LINEUP = 2;

	/**
	 * Stays -1 when the arguments are incomplete or a team is not found, so no case in the label,
	 * list or description switches matches it.
	 */
	private int mFormType = -1;
	private int mMatchId;
	private Team mHomeTeam;
	private Team mGuestTeam;

	private LinearLayout mMatchListContainer;
	private LinearLayout mNoMatchDesc;
	private RobotoTV mTxtTeamForm;
	private MatchResultWidget mMatchResultWidget;
	private ImageView mHomeTeamBadge;
	private ImageView mGuestTeamBadge;
	private ImageView mImgTip;
	private LayoutInflater mInflater;

	/**
	 * Chooses whose results or lineup are shown; for head-to-head it only decides which side's
	 * goals come first in the strip.
	 */
	private boolean isHomeTeamSelected = true;
	/**
	 * Position labels loaded lazily and indexed by MatchPlayer.getPositionIndex().
	 */
	private String[] mMatchPlayerPosition;

	/**
	 * Passed as the limit to both match queries.
	 */
	private static final int FORM_LIMIT = 6;

	/**
	 * Orders by position index, then by shirt number, e.g. (pos 1, #5) < (pos 1, #9) < (pos 2,
	 * #3). Grouping players by position lets feedPlayer show one header per group.
	 */
	private static final Comparator<MatchPlayer> MATCH_PLAYER_COMPARATOR = new Comparator<MatchPlayer>() {
		@Override
		public int compare(MatchPlayer lhs, MatchPlayer rhs) {
			int lPosIndex = lhs.getPositionIndex();
			int rPosIndex = rhs.getPositionIndex();

			int lNumber = lhs.getNumber();
			int rNumber = rhs.getNumber();
			return lPosIndex < rPosIndex ? -1 :
					(lPosIndex > rPosIndex ? 1 : (lNumber < rNumber ? -1 : (lNumber > rNumber ? 1 : 0)));
		}
	};

	private LineupsPopupWindow mLineupsPopUp;
	/**
	 * Built once by getTweetInitialTextArray and reused afterwards.
	 */
	private String mTweetDefaultText = null;

	/**
	 * Shared by all instances; formats day, abbreviated month and four-digit year in the UK
	 * locale.
	 */
	private static SimpleDateFormat sDateFormater = new SimpleDateFormat("dd MMM yyyy", Locale.UK);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lay_form, container, false);
		mInflater = inflater;
		Bundle bundle = getArguments();
		// All four keys are required; otherwise the layout is returned with nothing bound and
		// mImgTip stays null.
		if (bundle != null && bundle.containsKey(EXTRA_PARAM_FORM_TYPE) && bundle.containsKey(EXTRA_PARAM_MATCH_ID)
				&& bundle.containsKey(EXTRA_PARAM_HOME_TEAM_ID) && bundle.containsKey(EXTRA_PARAM_GUEST_TEAM_ID)) {
			mMatchId = bundle.getInt(EXTRA_PARAM_MATCH_ID);
			mHomeTeam = getDataModel(getActivity()).getTeam(bundle.getInt(EXTRA_PARAM_HOME_TEAM_ID));
			mGuestTeam = getDataModel(getActivity()).getTeam(bundle.getInt(EXTRA_PARAM_GUEST_TEAM_ID));

			// mFormType is set only when both teams resolve, so a missing team leaves every switch
			// inert.
			if (mHomeTeam != null && mGuestTeam != null) {
				mFormType = bundle.getInt(EXTRA_PARAM_FORM_TYPE);
				setupViews(v);
			}
		}
		// Screen positions and widths are only valid after layout, so the tip and popup are placed
		// here. The listener is never removed, so every layout pass re-places the tip without
		// animation. The popup is still created only once, because of the null check in
		// showLineUpPopUp. Without bound views there is no tip to place.
		if (mImgTip != null) {
			mImgTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (getActivity() != null) {
						moveTipToPosition(isHomeTeamSelected, false);
						showLineUpPopUp();
					}
				}
			});
		}
		return v;
	}

	/**
	 * Re-applies the label each time the fragment resumes, which in lineup mode also resets the
	 * nav bar title.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateCurrentFormLabel();
	}

	/**
	 * Dismisses the popup and drops the reference so the popup does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLineupsPopUp != null) {
			mLineupsPopUp.dissmis();
			mLineupsPopUp = null;
		}
	}

	/**
	 * Places the popup under the guest badge, aligned to its right edge. Example: screen width
	 * 1080 and a 120-wide badge at x=900 give width 594 and right offset 60. The top offset is the
	 * badge's top plus 85% of its height. The popup is shown only while none exists and the app
	 * preference allows it.
	 */
	private void showLineUpPopUp() {
		if (getActivity() != null) {
			App app = (App) getActivity().getApplication();
			if (mLineupsPopUp == null && app.getAppPreferences().shoudShowLineUpsPopup()) {
				int popupWidth = (int) (0.55f * Utils.getScreenWidth(getActivity()));
				int rightPadding = Utils.getScreenWidth(getActivity()) - getViewScreenLocation(mGuestTeamBadge)[0]
						- mGuestTeamBadge.getWidth();
				int topPadding = getViewScreenLocation(mGuestTeamBadge)[1]
						+ (int) (0.85f * mGuestTeamBadge.getHeight());
				mLineupsPopUp = new LineupsPopupWindow(getActivity(), R.layout.lay_popup_lineups, // Layout file
						popupWidth, // Width
						ViewGroup.LayoutParams.WRAP_CONTENT, // Height
						false);
				mLineupsPopUp.customizeView();
				mLineupsPopUp.showAtLocation(Gravity.TOP | Gravity.RIGHT, rightPadding, topPadding);
			}
		}
	}

	/**
	 * A fresh view always starts on the home team, so the tip's first placement matches the label
	 * and list.
	 */
	private void setupViews(View v) {
		isHomeTeamSelected = true;
		setGeneralProperties(v);
		updateCurrentFormLabel();
		reloadMatchList(v);
	}

	/**
	 * Each badge gets both listeners; onTouch returns false, so the press tint does not block
	 * onClick.
	 */
	private void setGeneralProperties(View v) {
		mImgTip = (ImageView) v.findViewById(R.id.img_tip);
		mMatchListContainer = (LinearLayout) v.findViewById(R.id.match_cointainer);
		mNoMatchDesc = (LinearLayout) v.findViewById(R.id.no_match_desc);
		mMatchResultWidget = (MatchResultWidget) v.findViewById(R.id.match_results);
		mTxtTeamForm = (RobotoTV) v.findViewById(R.id.txt_team_form);
		mHomeTeamBadge = (ImageView) v.findViewById(R.id.img_team_left);
		mGuestTeamBadge = (ImageView) v.findViewById(R.id.img_team_right);
		mHomeTeamBadge.setOnClickListener(this);
		mGuestTeamBadge.setOnClickListener(this);
		mHomeTeamBadge.setOnTouchListener(this);
		mGuestTeamBadge.setOnTouchListener(this);
		Utils.setTeamImage(mHomeTeamBadge, mHomeTeam);
		Utils.setTeamImage(mGuestTeamBadge, mGuestTeam);
	}

	/**
	 * With mFormType -1, no case runs, so none of the unbound views is touched.
	 */
	private void updateCurrentFormLabel() {
		switch (mFormType) {
			case FORM_TYPE_CURRENT:
				mMatchResultWidget.setVisibility(View.VISIBLE);
				mTxtTeamForm.setText(getString(R.string.form_current_team_label, isHomeTeamSelected ? mHomeTeam.getShortName() : mGuestTeam
						.getShortName()));
				break;
			case FORM_TYPE_HEAD_TO_HEAD:
				mMatchResultWidget.setVisibility(View.VISIBLE);
				mTxtTeamForm.setText(getString(R.string.form_head_to_head_label));
				break;
			case FORM_TYPE_LINEUP:
				setNavBarTitle(getString(R.string.form_line_ups_header), true, true, true);
				mTxtTeamForm.setText(getString(R.string.form_line_ups_header));
				mMatchResultWidget.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Fills the empty-state text for the current form type before showing it.
	 */
	private void updateMatchesDesc(boolean showDesc) {
		if (showDesc) {
			((RobotoTV) mNoMatchDesc.findViewById(R.id.txt_no_matches)).setText(getNoMatchDesc());
			mNoMatchDesc.setVisibility(View.VISIBLE);
		} else {
			mNoMatchDesc.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns an empty string for any type outside the three constants.
	 */
	private String getNoMatchDesc() {
		String string = "";
		switch (mFormType) {
			case FORM_TYPE_CURRENT:
				string = getString(R.string.form_current_empty_match_list);
				break;
			case FORM_TYPE_HEAD_TO_HEAD:
				string = getString(R.string.form_h2h_empty_match_list);
				break;
			case FORM_TYPE_LINEUP:
				string = getString(R.string.form_lineup_empty_match_list);
				break;
		}
		return string;
	}

	/**
	 * getView() can be null before the view is created or after it is destroyed; in that case, or
	 * when detached, nothing is rebuilt.
	 */
	private void reloadMatchList(View v) {
		if (getActivity() != null && v != null) {
			if (isAdded()) {
				switch (mFormType) {
					case FORM_TYPE_CURRENT:
						reloadCurrentFormMatchList(v);
						break;
					case FORM_TYPE_HEAD_TO_HEAD:
						reloadHead2HeadMatchList(v);
						break;
					case FORM_TYPE_LINEUP:
						reloadLineupMatchList(v);
						break;
				}
			}
		}
	}

	/**
	 * Queries recent matches for the selected team. List item i goes to strip slot size-1-i, so
	 * with 3 matches items 0,1,2 fill slots 2,1,0. The strip is resized with addSubViews before
	 * any slot is updated. An empty or null result shows the description and clears both the strip
	 * and the rows.
	 */
	private void reloadCurrentFormMatchList(View v) {
		if (isAdded()) {
			List<CurrentFormMatch> matchList = getDataModel(getActivity()).getCurrentFormMatches(mMatchId,
					isHomeTeamSelected ? mHomeTeam : mGuestTeam, Long.valueOf(FORM_LIMIT));
			int size;
			int currentPos;

			if (matchList != null && matchList.size() > 0) {
				updateMatchesDesc(false);
				size = matchList.size();
				mMatchResultWidget.addSubViews(size);
				mMatchListContainer.removeAllViews();
				currentPos = 0;
				for (CurrentFormMatch match : matchList) {
					View rowMatch = getMatchViewRow();
					feedMatch(rowMatch, match.getHomeTeam(getActivity()), match.getAwayTeam(getActivity()), match.getDate(),
							match.getHomeTeamScore(), match.getAwayTeamScore());
					mMatchListContainer.addView(rowMatch);
					// Scores are oriented to the selected team, so getResultType judges the match
					// from that side.
					int result[] = getFormattedResult(isHomeTeamSelected ? mHomeTeam.getId() : mGuestTeam.getId(), match);
					mMatchResultWidget.updateResultAtPosition(size - currentPos - 1,
							MatchResultWidget.getResultType(result[0], result[1]));
					currentPos++;
				}
			} else {
				updateMatchesDesc(true);
				mMatchResultWidget.removeAllViews();
				mMatchListContainer.removeAllViews();
			}
		}

	}

	/**
	 * The query depends only on the match, so switching teams returns the same rows; only the
	 * strip's orientation changes.
	 */
	private void reloadHead2HeadMatchList(View v) {
		if (isAdded()) {
			List<HeadToHeadMatch> matchList = getDataModel(getActivity()).getHeadToHeadMatches(mMatchId, Long.valueOf(FORM_LIMIT));
			int size;
			int currentPos;
			if (matchList != null && matchList.size() > 0) {
				updateMatchesDesc(false);
				size = matchList.size();
				mMatchResultWidget.addSubViews(size);
				mMatchListContainer.removeAllViews();
				currentPos = 0;
				for (HeadToHeadMatch match : matchList) {
					View rowMatch = getMatchViewRow();
					feedMatch(rowMatch, match.getHomeTeam(getActivity()), match.getAwayTeam(getActivity()), match.getDate(),
							match.getHomeTeamScore(), match.getAwayTeamScore());
					mMatchListContainer.addView(rowMatch);
					int result[] = getFormattedResult(isHomeTeamSelected ? mHomeTeam.getId() : mGuestTeam.getId(), match);
					mMatchResultWidget.updateResultAtPosition(size - currentPos - 1,
							MatchResultWidget.getResultType(result[0], result[1]));
					currentPos++;
				}
			} else {
				updateMatchesDesc(true);
				mMatchResultWidget.removeAllViews();
				mMatchListContainer.removeAllViews();
			}
		}
	}

	/**
	 * When players exist, the team label is hidden so the position headers take its place. The
	 * players are sorted before rows are built so equal positions are adjacent. lastPosition
	 * carries the previous player's position into feedPlayer.
	 */
	private void reloadLineupMatchList(View v) {
		if (isAdded()) {
			List<MatchPlayer> matchList = getDataModel(getActivity()).getMatchPlayers(mMatchId,
					isHomeTeamSelected ? mHomeTeam : mGuestTeam);
			String lastPosition = null;
			if (matchList != null && matchList.size() > 0) {
				mTxtTeamForm.setVisibility(View.GONE);
				updateMatchesDesc(false);
				setupPlayerPositionArray();
				Collections.sort(matchList, MATCH_PLAYER_COMPARATOR);
				mMatchListContainer.removeAllViews();
				for (MatchPlayer p : matchList) {
					View rowPlayer = getPlayerViewRow();
					feedPlayer(rowPlayer, p, lastPosition);
					// Header suppression compares position strings, while sorting uses position
					// indexes.
					lastPosition = p.getPosition();
					mMatchListContainer.addView(rowPlayer);
				}
			} else {
				updateMatchesDesc(true);
				mMatchResultWidget.removeAllViews();
				mMatchListContainer.removeAllViews();
				mTxtTeamForm.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The stored int date is converted to milliseconds by MatchTimeHelper before formatting.
	 */
	private void feedMatch(View v, Team homeTeam, Team awayTeam, int date, int homeTeamScore, int awayTeamScore) {
		if (getActivity() != null) {
			ImageView imgHomeBadge = (ImageView) v.findViewById(R.id.img_team_left);
			ImageView imgGuestBadge = (ImageView) v.findViewById(R.id.img_team_right);
			Utils.setTeamImage(imgHomeBadge, homeTeam);
			Utils.setTeamImage(imgGuestBadge, awayTeam);

			((RobotoTV) v.findViewById(R.id.txt_hour)).setText(sDateFormater.format(new Date(MatchTimeHelper.getDateMiliseconds(date))));
			((RobotoTV) v.findViewById(R.id.txt_result)).setText(getString(R.string.form_match_result, homeTeamScore, awayTeamScore));
		}
	}

	/**
	 * A header is shown for the first player of each position group and hidden when the position
	 * string equals the previous row's. The header text indexes mMatchPlayerPosition, so
	 * setupPlayerPositionArray must run first, as reloadLineupMatchList does. The row is tagged
	 * with the player id for OnPlayerClickListener.
	 */
	private void feedPlayer(View v, MatchPlayer matchPlayer, String lastPlayerPosition) {
		if (getActivity() != null) {
			Player p = matchPlayer.getPlayer(getActivity());
			if (matchPlayer != null && p != null) {

				if (lastPlayerPosition != null && matchPlayer.getPosition().equals(lastPlayerPosition)) {
					v.findViewById(R.id.player_header).setVisibility(View.GONE);
				} else {
					v.findViewById(R.id.player_header).setVisibility(View.VISIBLE);
					int posIndex = matchPlayer.getPositionIndex();
					((TextView) v.findViewById(R.id.txt_header)).setText(mMatchPlayerPosition[posIndex]);
				}

				ImageView imgPlayerAvatar = (ImageView) v.findViewById(R.id.img_avatar);
				Utils.setImageUrl(imgPlayerAvatar, p.getPhotoUrl());
				((RobotoTV) v.findViewById(R.id.txt_name)).setText(matchPlayer.getNumber() + " " + p.getFirstName() + " "
						+ p.getLastName());
				((RobotoTV) v.findViewById(R.id.txt_pos)).setText(matchPlayer.getPositionDetailed());
				v.setTag(p.getId());
				v.setClickable(true);
				v.setOnClickListener(OnPlayerClickListener);
			}
		}
	}

	/**
	 * Returns {selected team goals, opponent goals}. Example: the selected team id is 7 and the
	 * match is 2–1 with another team at home; the home id is not 7, so the result is {1, 2}.
	 */
	private int[] getFormattedResult(int homeTeamId, CurrentFormMatch match) {
		boolean isLeftTeamAsHome = match.getHomeTeam(getActivity()).getId() == homeTeamId;
		int result[] = new int[2];
		result[0] = isLeftTeamAsHome ? match.getHomeTeamScore() : match.getAwayTeamScore();
		result[1] = isLeftTeamAsHome ? match.getAwayTeamScore() : match.getHomeTeamScore();
		return result;
	}

	/**
	 * Same orientation as the CurrentFormMatch overload, for head-to-head matches.
	 */
	private int[] getFormattedResult(int homeTeamId, HeadToHeadMatch match) {
		boolean isLeftTeamAsHome = match.getHomeTeam(getActivity()).getId() == homeTeamId;
		int result[] = new int[2];
		result[0] = isLeftTeamAsHome ? match.getHomeTeamScore() : match.getAwayTeamScore();
		result[1] = isLeftTeamAsHome ? match.getAwayTeamScore() : match.getHomeTeamScore();
		return result;
	}

	/**
	 * The resource array is read once and kept for later lineup reloads.
	 */
	private void setupPlayerPositionArray() {
		if (mMatchPlayerPosition == null) {
			mMatchPlayerPosition = getResources().getStringArray(R.array.match_player_positions);
		}
	}

	/**
	 * Reads the Integer tag set by feedPlayer and opens PlayerFragment with that id.
	 */
	private View.OnClickListener OnPlayerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int playerId = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putInt(" uk.co.cyterex.premierleague_player_id", playerId);
			Utils.setFragment(PlayerFragment.class, bundle, true, FormFragment.this);
		}
	};

	/**
	 * Rows are inflated without a parent and added to mMatchListContainer by the caller.
	 */
	private View getMatchViewRow() {
		return mInflater.inflate(R.layout.row_current_form, null);
	}

	private View getPlayerViewRow() {
		return mInflater.inflate(R.layout.row_player, null);
	}

	@Override
	protected String getCanonicalName() {
		return FormFragment.class.getCanonicalName();
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		// Nothing
	}

	/**
	 * Builds two hashtags from the match's team abbreviations. If the fragment is not added and
	 * nothing is cached yet, the array holds null.
	 */
	@Override
	protected String[] getTweetInitialTextArray() {
		if (isAdded() && mTweetDefaultText == null) {
			Match match = getDataModel(getActivity()).getMatch(mMatchId);
			mTweetDefaultText = "#" + match.getHomeTeam(getActivity()).getAbbreviation() + " #"
					+ match.getAwayTeam(getActivity()).getAbbreviation();
		}
		return new String[] { mTweetDefaultText };
	}

	@Override
	protected void onRefreshButtonPressed() {
		reloadMatchList(getView());
	}

	/**
	 * Picks the badge by isHomeTeamSelected and centres the tip's content under it. Width minus
	 * left padding is the tip's own width, e.g. badge at 300 (width 100) with tip width 140 and
	 * padding 100 gives x = 300 + 50 - 20 = 330. The animated path moves the padding from its old
	 * value to x over 500 ms and skips when already there.
	 */
	private void moveTipToPosition(boolean homeTeamPosition, boolean witAnimation) {
		int location[] = new int[2];
		(isHomeTeamSelected ? mHomeTeamBadge : mGuestTeamBadge).getLocationOnScreen(location);
		final int x = location[0] + mHomeTeamBadge.getWidth() / 2 - (mImgTip.getWidth() - mImgTip.getPaddingLeft()) / 2;
		if (!witAnimation) {
			mImgTip.setPadding(x, 0, 0, 0);
		} else {
			final int padding = mImgTip.getPaddingLeft();
			if (x != padding) {
				final int diff = padding - x;
				Animation anim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						mImgTip.setPadding((int) (padding - (diff * interpolatedTime)), 0, 0, 0);
					}
				};
				anim.setDuration(500);
				anim.setFillAfter(true);
				mImgTip.startAnimation(anim);
			}
		}
	}

	private int[] getViewScreenLocation(View v) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	/**
	 * A click on the badge that is already selected does nothing, so the list is not rebuilt
	 * needlessly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_team_left:
				if (!isHomeTeamSelected) {
					isHomeTeamSelected = true;
					moveTipToPosition(isHomeTeamSelected, true);
					updateCurrentFormLabel();
					reloadMatchList(getView());
				}
				break;
			case R.id.img_team_right:
				if (isHomeTeamSelected) {
					isHomeTeamSelected = false;
					moveTipToPosition(isHomeTeamSelected, true);
					updateCurrentFormLabel();
					reloadMatchList(getView());
				}
				break;
		}
	}

	/**
	 * Applies a colour filter on press and clears it on release, cancel or outside. Returning
	 * false leaves the event for the click listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				((ImageView) v).setColorFilter(0x64000000);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				((ImageView) v).setColorFilter(null);
				break;
		}
		return false;
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	/**
	 * Any unlisted type, including -1, falls through to the "Current Form" name.
	 */
	@Override
	protected String getFlurryScreenName() {
		String s = "";
		switch (mFormType) {
			case FORM_TYPE_HEAD_TO_HEAD:
				s = "Head-to-head";
				break;
			case FORM_TYPE_LINEUP:
				s = "Team line-ups";
				break;
			default:
			case FORM_TYPE_CURRENT:
				s = "Current Form";
				break;
		}
		return s;
	}
}
