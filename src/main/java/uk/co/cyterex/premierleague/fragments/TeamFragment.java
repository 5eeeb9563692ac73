/*
 * Shows one team's profile: header info rows, the next fixture, a twelve-value season statistics
 * grid, a current-position widget and a promo list of up to eight tweets fetched over HTTP.
 * onCreateView loads the team and its season statistics from the data model by the TEAM_ID
 * argument and wires the promo widget. onResume then calls refresh, which rebuilds each section
 * from those two objects and starts a new FetchBanterTask after cancelling any running one;
 * onPause also cancels it. Taps on the fixture, the squad button and promo items push
 * MatchFragment, TeamSquadFragment, BanterCompoundFragment or TwitterProfileFragment, passing ids
 * in a Bundle.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.model.api.BanterResponse;
import uk.co.cyterex.premierleague.model.statics.Manager;
import uk.co.cyterex.premierleague.model.statics.Match;
import uk.co.cyterex.premierleague.model.statics.SeasonTeamStatistic;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.BanterPromoListenerItemClicked;
import uk.co.cyterex.premierleague.utils.MatchTimeHelper;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BanterPromoWidget;
import uk.co.cyterex.premierleague.views.CurrentPositionWidget;
import uk.co.cyterex.premierleague.views.FootballStatisticsView;
import uk.co.cyterex.premierleague.views.FootballStatisticsView.Builder.StatsData;

public class TeamFragment extends FootballFragment implements Refreshable {

  /**
   * Three columns per row, so the twelve values added in setStatistics form four rows.
   */
  private static final int STATISTICS_COLUMN_NUM = 3;

  private Team mTeam = null;
  private SeasonTeamStatistic mSeasonTeamStatistic = null;
  FetchBanterTask banterPromoTask = null;
  private String mTweetDefaultText = null;
  BanterPromoWidget banterPromoWidget;
  /**
   * Created in onCreateView on the main thread; FetchBanterTask posts the widget update through
   * it.
   */
  private Handler mMainThreadHandler;

  View.OnClickListener onMatchItemClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        Bundle bun = new Bundle();
        // The tag is the match id set in setNextFixture; if it is missing, the cast or unboxing
        // throws and the catch only prints the trace.
        bun.putInt(MatchFragment.MATCH_ID, (Integer)view.getTag());
        Utils.setFragment(MatchFragment.class, bun, true, TeamFragment.this);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  View.OnClickListener onTeamSquadItemClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        Bundle bun = new Bundle();
        // The tag is the team id that setTeamInfo stores on the squad button.
        bun.putInt("uk.co.cyterex.premierleagu_team_id", (Integer)view.getTag());
        Utils.setFragment(TeamSquadFragment.class, bun, true, TeamFragment.this);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.lay_team, container, false);

    mMainThreadHandler = new Handler();

    // Stays -1 when there are no arguments or the key is absent, and -1 is then passed to both
    // data-model lookups.
    int team_id = -1;
    Bundle params = getArguments();
    if (params != null) {
      team_id = params.getInt(Team.TEAM_ID, -1);
    }
    mTeam = getDataModel(getActivity()).getTeam(team_id);
    mSeasonTeamStatistic = getDataModel(getActivity()).getSeasonTeamStatistic(team_id);
    setupBanterPromo(v);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so every section is rebuilt and the tweets are fetched again each time
    // the fragment comes back to the front.
    refresh(getActivity(), false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancelling stops a fetch started before the pause from filling the widget afterwards, since
    // a cancelled AsyncTask skips onPostExecute.
    if (banterPromoTask != null) {
      banterPromoTask.cancel(true);
      banterPromoTask = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void refresh(Context context, boolean request_html) {

    // getView is null before onCreateView or after the view is destroyed, and in that case nothing
    // is refreshed or fetched.
    if (getView() != null) {
      setTeamInfo();
      setNextFixture();
      setStatistics();
      refreshCurrentPositionWidget();
      // Cancels the previous task so only the latest fetch can reach the widget.
      if (banterPromoTask != null) {
        banterPromoTask.cancel(true);
        banterPromoTask = null;
      }
      banterPromoTask = new FetchBanterTask();
      banterPromoTask.execute();
    }
  }

  private void setTeamInfo() {
    // Both objects must exist; otherwise every header row keeps whatever the layout shows.
    if (mTeam != null && mSeasonTeamStatistic != null) {
      setNavBarTitle(mTeam.getShortName(), true, true, true);
      Utils.setTeamImage((ImageView) getView().findViewById(R.id.img_header_avatar), mTeam);
      setProperties((RobotoTV) getView().findViewById(R.id.txt_est),
          getString(R.string.team_est), String.valueOf(mTeam.getEstYear()));

      // The capacity goes to a string, then a BigDecimal, then a long, and is formatted with UK
      // grouping whose separator is swapped for a space: 36240 becomes "36 240".
      final String copacity = String.valueOf(mTeam.getStadium(getActivity()).getCapacity());
      BigDecimal bd = new BigDecimal(copacity);
      DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.UK);
      DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

      symbols.setGroupingSeparator(' ');
      formatter.setDecimalFormatSymbols(symbols);
      System.out.println(formatter.format(bd.longValue()));

      setProperties((RobotoTV) getView().findViewById(R.id.txt_stadium),
          getString(R.string.team_stadium), mTeam.getStadium(getActivity()).getName() +
          " (" + formatter.format(bd.longValue()) + ")");

      setProperties((RobotoTV) getView().findViewById(R.id.txt_nick),
          getString(R.string.team_nick), mTeam.getNickname());

      // A null last-season position becomes -1, which shows the team_none text instead of a
      // number.
      int lastSeasonPos = mSeasonTeamStatistic.getLastSeasonPosition() != null
          ? mSeasonTeamStatistic.getLastSeasonPosition() : -1;

      if (lastSeasonPos == -1) {
        setProperties((RobotoTV) getView().findViewById(R.id.txt_last_season),
            getString(R.string.team_last_season), getString(R.string.team_none));
      }
      else {
        // Joins the number and its suffix string; for example, 2 becomes "2" followed by
        // team_second_pos.
        setProperties((RobotoTV) getView().findViewById(R.id.txt_last_season),
            getString(R.string.team_last_season), String.valueOf(lastSeasonPos) +
            getPositionSuffix(lastSeasonPos));
      }
      // The manager is read without a null check, so getManager must return a manager for any team
      // shown here.
      Manager manager = mTeam.getManager(getActivity());
      setProperties((RobotoTV) getView().findViewById(R.id.txt_manager),
          getString(R.string.team_manager), manager.getFirstName() +
          " " + manager.getLastName());

      ((RobotoTV) getView().
          findViewById(R.id.txt_follow_spurs)).setText(getString(R.string.team_squad, mTeam.getNickname()));
      ((RobotoTV) getView().
          findViewById(R.id.txt_label_tweets)).setText(getString(R.string.team_tweet_label, mTeam.getNickname()));
      // The team id stored here is what onTeamSquadItemClick reads back from the tag.
      View teamSquadViewItem = getView().findViewById(R.id.btn_team_squad);
      teamSquadViewItem.setTag(mTeam.getId());
      teamSquadViewItem.setOnClickListener(onTeamSquadItemClick);
    }
  }

  private void setNextFixture() {
    if (isAdded()) {
      if (mTeam != null) {
        View fixtureContainer = getView().findViewById(R.id.btn_next_fixture);
        View fixtureEmpty = getView().findViewById(R.id.btn_next_fixture_empty);
        // Only the first match of the returned list is used, as the fixture shown; a null or empty
        // list shows the empty view instead.
        List<Match> list = getDataModel(getActivity()).getMatchList(mTeam, false, 1L);
        if (list != null && list.size() > 0) {


          // Make visible
          fixtureContainer.setVisibility(View.VISIBLE);
          fixtureEmpty.setVisibility(View.GONE);

          Team homeTeam = list.get(0).getHomeTeam(getActivity());
          Team guestTeam = list.get(0).getAwayTeam(getActivity());

          Utils.setTeamImage((ImageView) getView().findViewById(R.id.img_team_left), homeTeam);
          Utils.setTeamImage((ImageView) getView().findViewById(R.id.img_team_right), guestTeam);

          View matchInfo = getView().findViewById(R.id.match_info);
          // The name shown is the opponent: the away side when this team is at home, otherwise the
          // home side.
          boolean isSelectedTeamHome = (mTeam.getId() == homeTeam.getId());
          // Gives the short day name, day number, short month name, a literal @, then the hour
          // without padding and two-digit minutes, in UK names.
          SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM '@' H':'mm", Locale.UK);
          ((RobotoTV) matchInfo.findViewById(R.id.txt_team_name)).
              setText(isSelectedTeamHome ? guestTeam.getShortName() : homeTeam.getShortName());
          ((RobotoTV) matchInfo.findViewById(R.id.txt_match_date)).
              setText(sdf.format(new Date(MatchTimeHelper.getDateMiliseconds(list.get(0).getDate()))));

          // The match id in the tag is what onMatchItemClick passes to MatchFragment.
          fixtureContainer.setTag(list.get(0).getId());
          fixtureContainer.setOnClickListener(onMatchItemClick);
        } else {
          fixtureContainer.setVisibility(View.GONE);
          fixtureEmpty.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private void setStatistics() {
    if (isAdded()) {
      if (mSeasonTeamStatistic != null) {

        // number of games played so far
        int number_of_games = mSeasonTeamStatistic.getWins() + mSeasonTeamStatistic.getDraws() + mSeasonTeamStatistic.getLosses();
        // Avoids dividing by zero; with no games played, goals per game equals goals scored
        // divided by 1.
        if (number_of_games == 0) number_of_games = 1;

        double goalsPerGame =
            (double) mSeasonTeamStatistic.getGoals_scored() / (double) number_of_games;

        // Rounds the percentage up: 412 completed of 500 passes gives 82.4, shown as 83. Zero
        // attempted passes shows 0 instead of dividing by zero.
        double passingAcc =
            Math.ceil((mSeasonTeamStatistic.getPasses() == 0) ? 0 :
                ((double) mSeasonTeamStatistic.getPassesCompleted() * 100 /
                    (double) mSeasonTeamStatistic.getPasses()));

        // removeAllViews runs first so each refresh replaces the grid rather than adding a second
        // one.
        View statCointainer = getView().findViewById(R.id.stats_cointainer);
        ((ViewGroup) statCointainer).removeAllViews();
        ((ViewGroup) statCointainer).addView(
            // first row
            (new FootballStatisticsView.Builder(getActivity(), TeamFragment.STATISTICS_COLUMN_NUM))

                .add(mSeasonTeamStatistic.getGoals_scored(),
                    getString(R.string.stats_goals), StatsData.Type.INTEGER)

                .add(mSeasonTeamStatistic.getGoalsSetPieces(),
                    getString(R.string.stats_goals_from_pieces), StatsData.Type.INTEGER)

                .add(Double.valueOf(goalsPerGame),
                    getString(R.string.stats_goals_per_game), StatsData.Type.FLOAT)
                        // Second row
                .add(mSeasonTeamStatistic.getShots(),
                    getString(R.string.stats_total_shots), StatsData.Type.INTEGER)

                .add(mSeasonTeamStatistic.getShotsOnTarget(),
                    getString(R.string.stats_shots_on_target), StatsData.Type.INTEGER)

                .add(mSeasonTeamStatistic.getHitWoodwork(),
                    getString(R.string.stats_hit_woodwork), StatsData.Type.INTEGER)
                        // Third row
                .add(mSeasonTeamStatistic.getPossession(),
                    getString(R.string.stats_possesion), StatsData.Type.PERCENT)

                .add((int)passingAcc,
                    getString(R.string.stats_pasing_accuracy), StatsData.Type.PERCENT)

                .add(mSeasonTeamStatistic.getFoulsWon(),
                    getString(R.string.stats_total_fouls_won), StatsData.Type.INTEGER)
                        // Fourth row
                .add(mSeasonTeamStatistic.getFoulsConceded(),
                    getString(R.string.stats_total_fouls_conceded), StatsData.Type.INTEGER)

                .add(mSeasonTeamStatistic.getYellowCards(),
                    getString(R.string.stats_yellow_cards), StatsData.Type.INTEGER)

                .add(mSeasonTeamStatistic.getRedCards(),
                    getString(R.string.stats_red_cards), StatsData.Type.INTEGER)

                .build());
      }
    }
  }

  private void setProperties(RobotoTV txt, String title, String msg) {
    // Shows the title in bold, followed by a space and the message, through HTML parsing.
    txt.setText(Html.fromHtml("<b>" + title + "</b> " + msg));
  }

  /**
   * Maps positions 1, 2 and 3 to their own suffix strings and any other value to team_default_pos.
   */
  private String getPositionSuffix(int position) {
    String positionSuffix;
    switch (position) {
      case 1:
        positionSuffix = getString(R.string.team_first_pos);
        break;

      case 2:
        positionSuffix = getString(R.string.team_second_pos);
        break;

      case 3:
        positionSuffix = getString(R.string.team_third_pos);
        break;

      default:
        positionSuffix = getString(R.string.team_default_pos);
        break;
    }
    return positionSuffix;
  }

  public void refreshCurrentPositionWidget() {
    // Any exception, such as a null mTeam or a missing widget, is caught and printed, so refresh
    // still goes on to start the tweet fetch.
    try {
      CurrentPositionWidget currentPositionWidget = ((CurrentPositionWidget) getView().findViewById(R.id.team_current_position_widget));
      currentPositionWidget.setTeamId(mTeam.getId());
      currentPositionWidget.refresh(getActivity(), false);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setupBanterPromo(View v) {
    banterPromoWidget = (BanterPromoWidget) v.findViewById(R.id.team_banter_promo);
    // Taps open the team's banter screen scrolled to the tapped tweet, or the tapped author's
    // Twitter profile.
    banterPromoWidget.setClickListener(new BanterPromoListenerItemClicked() {
      @Override
      public void banterMsgClicked(BanterItem banterItem) {
        Bundle bundle = new Bundle();
        bundle.putInt(BanterCompoundFragment.BANTER_TYPE, BanterCompoundFragment.TEAM_BANTER_TYPE);
        bundle.putInt(BanterCompoundFragment.BANTER_ID, mTeam.getId());
        bundle.putBoolean(BanterCompoundFragment.SHOW_FANS_VIEW, true);
        bundle.putLong(BanterCompoundFragment.SCROLL_TO_TWEET, banterItem.getStatusId());
        Utils.setFragment(BanterCompoundFragment.class, bundle, true, TeamFragment.this);
      }

      @Override
      public void banterAvatarClicked(BanterItem banterItem) {
        // Opens a profile only while attached and logged in to Twitter; otherwise a long toast
        // explains that it cannot.
        if (isAdded() && getTwitterWrapper(getActivity()).isUserLoggedOn(getActivity())) {
          Bundle bundle = new Bundle();
          // For a retweet, opens the profile of the user who was retweeted, not the one who
          // retweeted.
          long authorId = banterItem.isRetweet() ? banterItem.getRetweetedUserId() : banterItem.getAuthorId();
          bundle.putLong(TwitterProfileFragment.TWITTER_ID, authorId);
          Utils.setFragment(TwitterProfileFragment.class, bundle, true, TeamFragment.this);
        } else {
          Toast.makeText(getActivity(), R.string.error_cannot_view_twitter_profile, Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  private class FetchBanterTask extends AsyncTask<Void, Void, List<BanterItem>> {

    @Override
    protected List<BanterItem> doInBackground(Void... params) {
      // Stays null when there is no team, the response lacks a banter list, or the request fails
      // before the list is built; onPostExecute then leaves the widget unchanged.
      List<BanterItem> banterItems = null;
      if (mTeam != null) {
        try {
          String banterUrl = Routes.getFanTeamBanterItems(mTeam);

          StringBuilder responseBuilder = new StringBuilder();

          HttpRequest request = HttpRequest.get(banterUrl);
          request.acceptJson();
          request.receive(responseBuilder);
          String response = responseBuilder.toString();
          // Checked after the download and before parsing, so a task cancelled during the request
          // returns null without parsing.
          if (isCancelled()) {
            return null;
          }

          BanterResponse banterResponse = GsonUtils.fromJson(response, BanterResponse.TYPE);
          if (banterResponse != null && banterResponse.team_banter_items != null && banterResponse.team_banter_items.banter_items != null) {
            // Sorts the whole list with BanterItem.COMPARATOR before filtering, so the eight items
            // kept are the first matching ones in that order.
            Collections.sort(banterResponse.team_banter_items.banter_items, BanterItem.COMPARATOR);

            banterItems = new ArrayList<BanterItem>();
            for (BanterItem banterItem : banterResponse.team_banter_items.banter_items) {
              // Keeps only the types "tweet" and "officialtweet" and stops once eight are
              // collected.
              if (banterItem.getType().equals("tweet") || banterItem.getType().equals("officialtweet")) {
                banterItems.add(banterItem);
                if (banterItems.size() >= 8) {
                  break;
                }
              }
            }
          }

        } catch (Exception e) {
          // Logs the exception and returns banterItems as it stands at that point.
          Utils.logException(e);
        }
      }
      return banterItems;
    }

    @Override
    protected void onPostExecute(final List<BanterItem> response) {
      super.onPostExecute(response);
      // A null activity means the fragment is detached, so the result is dropped.
      if (getActivity() != null && response != null) {
        // The update is posted through the main-thread handler, so it runs on a later pass of the
        // main loop and checks the widget again there.
        mMainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            if (banterPromoWidget != null) {
              banterPromoWidget.setDataList(response);
            }
          }
        });
      }
    }
  }

  @Override
  protected String getCanonicalName() {
    return TeamFragment.class.getCanonicalName();
  }

  @Override
  protected String[] getTweetInitialTextArray() {
    if (mTweetDefaultText == null) {
      // Built once from the team abbreviation and cached; this needs mTeam to be non-null the
      // first time it is called.
      mTweetDefaultText = "#" + mTeam.getAbbreviation();
    }
    return new String[] { mTweetDefaultText };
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
    return "Team";
  }

}
