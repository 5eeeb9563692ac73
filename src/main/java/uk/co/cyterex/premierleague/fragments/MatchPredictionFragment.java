/*
 * Shows a score-prediction screen for one match, whose ID comes from the fragment arguments. It
 * has two number pickers (prefilled from the user's saved prediction), the team badges and labels,
 * and the share of home wins, draws and away wins predicted so far. Data moves through
 * MatchStatusService: getPredictions and sendPrediction start the service with an action, and the
 * receiver registered in onResume handles the broadcasts that come back. After a prediction is
 * sent with tweeting switched on, a flag set by the receiver makes getTweetInitialTextArray
 * include the prediction text once in the tweet the activity composes.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.HashMap;

import org.holoeverywhere.widget.NumberPicker;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.model.api.MatchPredictionStatsResponse;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.services.MatchStatusService;
import uk.co.cyterex.premierleague.utils.Utils;

public class MatchPredictionFragment extends FootballFragment implements Refreshable {

	@Override
	protected String getCanonicalName() {
		return MatchPredictionFragment.class.getCanonicalName();
	}

	/**
	 * The two broadcast actions the receiver is registered for while the fragment is resumed; an
	 * action not listed here never reaches onReceive.
	 */
	private static final String[] INTENT_FILTERS = {MatchStatusService.INTENT_GET_PREDICTION_OK,
		MatchStatusService.INTENT_SEND_MATCH_PREDICTION_OK};

	private BroadcastReceiver matchPredictionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive after the fragment has been detached. The handlers below need
			// the activity and the view fields, so they stop here.
			if (!isAdded() || getActivity() == null) {
				return;
			}

			String action = intent.getAction();
			if (action != null) {
				if (action.equals(MatchStatusService.INTENT_GET_PREDICTION_OK)) {
					Serializable rawResponse = intent.getSerializableExtra(MatchStatusService.INTENT_GET_PREDICTION_PARAM);
					if (rawResponse instanceof MatchPredictionStatsResponse) {

						MatchPredictionStatsResponse response = (MatchPredictionStatsResponse) rawResponse;

						if (response != null && response.predictions != null) {
							float winHomePercent, winAwayPercent, drawsPercent;
							// Total number of predictions across the three outcomes, used as the
							// divisor for each share.
							final int sum = response.predictions.home_team_wins_amount + response.predictions.draws_amount +
									response.predictions.away_team_wins_amount;

							// Each share is rounded up, so the three can add to more than 100.
							// With counts 2, 1 and 0, the shares are 67, 34 and 0, a total of 101.
							winHomePercent = (float) Math.ceil((response.predictions.home_team_wins_amount * 100f) / sum);
							winAwayPercent = (float) Math.ceil((response.predictions.away_team_wins_amount * 100f) / sum);
							drawsPercent = (float) Math.ceil((response.predictions.draws_amount * 100f) / sum);

							// Each share is clamped to 100 before the total is corrected.
							if (winHomePercent > 100) {
								winHomePercent = 100;
							}
							if (drawsPercent > 100) {
								drawsPercent = 100;
							}
							if (winAwayPercent > 100) {
								winAwayPercent = 100;
							}

							// The excess comes off the first share larger than it in the order
							// home, draw, away, so the total comes back to 100 and no share goes
							// below 0. With counts 1,1,1, home drops from 34 to 32.
							if ((winHomePercent + drawsPercent + winAwayPercent) > 100) {
								float excess = winHomePercent + drawsPercent + winAwayPercent - 100;
								if (winHomePercent > excess) {
									winHomePercent -= excess;
								} else if (drawsPercent > excess) {
									drawsPercent -= excess;
								} else {
									winAwayPercent -= excess;
								}
							}

							// When nobody has predicted yet the sum is 0, and the value fields
							// keep whatever text they already show.
							if (sum > 0) {
								// The float shares are truncated to whole numbers for display.
								mHomeTeamWinPredictionValue.setText(String.valueOf((int) winHomePercent));
								mDrawPredictionValue.setText(String.valueOf((int) drawsPercent));
								mAwayTeamWinPredictionValue.setText(String.valueOf((int) winAwayPercent));
							}
						}
					}
				} else if (action.equals(MatchStatusService.INTENT_SEND_MATCH_PREDICTION_OK)) {
					// Reports the sent prediction to Flurry. The parameter map is filled in an
					// initializer block of an anonymous HashMap subclass, which needs its own
					// serialVersionUID because HashMap is Serializable.
					FlurryAgent.logEvent("Predict Score", new HashMap<String, String>() {

						private static final long serialVersionUID = -2407374154732618368L;

						{
							Utils.log("Flurry", " Predict Score - MatchId " + mMatch.getId() + " TweetPrediction " + mTweetPrediction);
							put("MatchId", "" + mMatch.getId());
							put("TweetPrediction", "" + mTweetPrediction);
							put("UserID", "" + getUserModel(getActivity()).getLogin());
						}
					});

					// The tweet composer opens only if the user switched tweeting on and the
					// fragment is still on screen. The flag tells getTweetInitialTextArray to add
					// the prediction text.
					if (isAdded() && isVisible() && mTweetPrediction) {
						mPredictionReadyToTweet = true;
						((FootballActivity) getActivity()).startTweetCompose();
					}
				}
			}
		}
	};

	/**
	 * Cached hashtag text for the two teams, built on the first call to getTweetInitialTextArray.
	 */
	private String mTweetDefaultText = null;
	private Match mMatch = null;
	/**
	 * Mirrors the tweet toggle and is read when the send confirmation arrives.
	 */
	private boolean mTweetPrediction = false;
	/**
	 * Set when a sent prediction should be tweeted, and cleared once getTweetInitialTextArray has
	 * used it, so the prediction text appears in one tweet only.
	 */
	private boolean mPredictionReadyToTweet = false;

	private NumberPicker mHomeTeamScorePicker = null;
	private NumberPicker mAwayTeamScorePicker = null;

	private ImageView mHomeTeamBadgeView = null;
	private ImageView mAwayTeamBadgeView = null;

	private TextView mHomeTeamWinPredictionLabel = null;
	private TextView mAwayTeamWinPredictionLabel = null;
	private TextView mHomeTeamWinPredictionValue = null;
	private TextView mDrawPredictionValue = null;
	private TextView mAwayTeamWinPredictionValue = null;

	private Button mDoneButton = null;
	private ToggleButton mTweetPredictionToggleButton = null;

	private Handler mMainThreadHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lay_match_prediction, container, false);
		mMainThreadHandler = new Handler();

		// Views must be looked up before populateInitialData, which writes to the pickers and
		// labels, and before listeners are attached to the buttons.
		setupViews(v);
		setupClickListeners(v);

		populateInitialData();

		return v;
	}

	/**
	 * Loads the match and any saved prediction for the match ID in the arguments, using -1 when
	 * there are no arguments. It then fills the pickers, badges and win labels.
	 */
	private void populateInitialData() {
		if (isAdded()) {

			int matchId = -1;

			Bundle params = getArguments();
			if (params != null) {
				matchId = params.getInt(MatchFragment.MATCH_ID, -1);
			}

			mMatch = getDataModel(getActivity()).getMatch(matchId);

			UserModel.UserMatchPrediction matchPrediction = getUserModel(getActivity()).getMatchPrediction(matchId);

			// Each team's score can be picked up to 9. A saved prediction, if there is one, then
			// sets the starting values.
			mHomeTeamScorePicker.setMaxValue(9);
			mAwayTeamScorePicker.setMaxValue(9);

			if (matchPrediction != null) {
				mHomeTeamScorePicker.setValue(matchPrediction.predicted_home_team_score);
				mAwayTeamScorePicker.setValue(matchPrediction.predicted_away_team_score);
			}

			Utils.setTeamImage(mHomeTeamBadgeView, mMatch.getHomeTeam(getActivity()));
			Utils.setTeamImage(mAwayTeamBadgeView, mMatch.getAwayTeam(getActivity()));

			// The label format string receives each team's short name.
			mHomeTeamWinPredictionLabel.setText(String.format(getString(R.string.match_prediction_team_win_format), mMatch.getHomeTeam(getActivity()).getShortName()));
			mAwayTeamWinPredictionLabel.setText(String.format(getString(R.string.match_prediction_team_win_format), mMatch.getAwayTeam(getActivity()).getShortName()));
		}
	}

	private void setupClickListeners(View v) {
		mTweetPredictionToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps mTweetPrediction in step with the toggle so the receiver can check it
				// later.
				mTweetPrediction = isChecked;
			}
		});

		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the prediction from the current picker values and hands it to the
				// service; the result comes back as INTENT_SEND_MATCH_PREDICTION_OK.
				UserModel.UserMatchPrediction matchPrediction = new UserModel.UserMatchPrediction();

				matchPrediction.matchId = mMatch.getId();
				matchPrediction.predicted_home_team_score = mHomeTeamScorePicker.getValue();
				matchPrediction.predicted_away_team_score = mAwayTeamScorePicker.getValue();

				sendPrediction(matchPrediction);
			}
		});
	}

	/**
	 * The match ID goes under the get-prediction parameter key and the prediction object goes
	 * under the send parameter key.
	 */
	private void sendPrediction(UserModel.UserMatchPrediction matchPrediction) {
		Intent intent = new Intent(getActivity(), MatchStatusService.class);
		intent.setAction(MatchStatusService.INTENT_SEND_MATCH_PREDICTION);

		intent.putExtra(MatchStatusService.INTENT_GET_PREDICTION_PARAM, mMatch.getId());
		intent.putExtra(MatchStatusService.INTENT_SEND_MATCH_PREDICTION_PARAM, matchPrediction);

		getActivity().startService(intent);
	}

	/**
	 * Asks the service for the prediction counts. The answer arrives as INTENT_GET_PREDICTION_OK
	 * and fills the percentage fields.
	 */
	private void getPredictions() {
		Intent intent = new Intent(getActivity(), MatchStatusService.class);
		intent.setAction(MatchStatusService.INTENT_GET_PREDICTION);
		intent.putExtra(MatchStatusService.INTENT_GET_PREDICTION_PARAM, mMatch.getId());
		getActivity().startService(intent);
	}

	private void setupViews(View v) {
		mHomeTeamScorePicker = (NumberPicker) v.findViewById(R.id.picker_home_team_score);
		mAwayTeamScorePicker = (NumberPicker) v.findViewById(R.id.picker_away_team_score);

		mHomeTeamBadgeView = (ImageView) v.findViewById(R.id.img_home_team_badge);
		mAwayTeamBadgeView = (ImageView) v.findViewById(R.id.img_away_team_badge);

		mHomeTeamWinPredictionLabel = (TextView) v.findViewById(R.id.txt_home_team_win_label);
		mAwayTeamWinPredictionLabel = (TextView) v.findViewById(R.id.txt_away_team_win_label);
		mHomeTeamWinPredictionValue = (TextView) v.findViewById(R.id.txt_home_team_win_value);
		mDrawPredictionValue = (TextView) v.findViewById(R.id.txt_draw_value);
		mAwayTeamWinPredictionValue = (TextView) v.findViewById(R.id.txt_away_team_win_value);

		mDoneButton = (Button) v.findViewById(R.id.btn_submit_prediction);
		mTweetPredictionToggleButton = (ToggleButton) v.findViewById(R.id.toggle_tweet_prediction);
		// The listener only fires on changes, so the toggle's starting state is copied here.
		mTweetPrediction = mTweetPredictionToggleButton.isChecked();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered before refresh sends the request, so the reply broadcast is
		// caught. onPause unregisters it, so no broadcast is handled while the fragment is paused.
		Utils.registerReceiver(matchPredictionBroadcastReceiver, INTENT_FILTERS, getActivity());

		refresh(getActivity(), false);
	}

	@Override
	public void onPause() {
		super.onPause();

		Utils.unregisterReceiver(matchPredictionBroadcastReceiver, getActivity());
	}

	@Override
	public void refresh(Context context, boolean request_html) {
		// Only a call with request_html false fetches the prediction counts; onResume always
		// passes false.
		if (!request_html)
			getPredictions();
	}

	@Override
	protected String[] getTweetInitialTextArray() {
		if (mTweetDefaultText == null) {
			mTweetDefaultText = "#" + mMatch.getHomeTeam(getActivity()).getAbbreviation() + " #"
					+ mMatch.getAwayTeam(getActivity()).getAbbreviation();
		}

		String predictionTweetText = "";

		// After the flag is cleared, later tweets from this screen get an empty prediction text.
		if (isAdded() && mPredictionReadyToTweet) {
			predictionTweetText = getUserModel(getActivity()).getPredictionText(getActivity(), mMatch);
			mPredictionReadyToTweet = false;
		}

		return new String[] { predictionTweetText, mTweetDefaultText };
	}

	@Override
	protected void onRefreshButtonPressed() {
	}

	@Override
	protected boolean logEnterToFlurry() {
		return true;
	}

	@Override
	protected String getFlurryScreenName() {
		return "Match prediction";
	}
}
