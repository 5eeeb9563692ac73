/*
 * Shows three statistics pages in a ViewPager with a button indicator, each page a
 * StatisticsGroupFragment whose mode equals its position. The field currentIndex tracks the page
 * the pager has settled on, and three paths read it. The scroll listener updates it and refreshes
 * the page just reached. The NEW_DATA broadcast refreshes the nav title and that page with a
 * request. setPagerHeight resizes the pager only for that page. The receiver is registered in
 * onResume and unregistered in onPause, so broadcasts are handled only while the fragment is
 * resumed.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.Refreshable;
import uk.co.cyterex.premierleague.SlidingMenuActivity;
import uk.co.cyterex.premierleague.ViewPagerContainer;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.utils.ButtonPagerIndicator;
import uk.co.cyterex.premierleague.utils.Utils;

public class StatisticsGroupsFragment extends FootballFragment
    implements Refreshable, ViewPagerContainer {

  /**
   * Holds the single action the receiver below registers for and then checks again in onReceive.
   */
  private final static String[] INTENTS = {
      "uk.co.cyterex.premierleague.services.MigrateService.NEW_DATA" };
  private PagerAdapter mPagerAdapter;

  ViewPager pager;
  List<StatisticsGroupFragment> StatisticFragments;
  /**
   * Starts at 1, so the pager opens on the middle page (mode 1, title CONTENT[1]); also indexes
   * StatisticFragments for the receiver and setPagerHeight.
   */
  int currentIndex = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.lay_statistics_groups, container, false);

    // Create fragments
    StatisticFragments = new Vector<StatisticsGroupFragment>();

    // Page i gets mode i, matching title CONTENT[i], so modes and titles stay aligned only while
    // both keep this order. A page the child fragment manager still holds is the one the pager
    // shows again, so it is reused (FragmentPagerAdapter tags it with the pager id and position).
    for (int i=0; i<3; i++) {
      // Rebuilds the tag that FragmentPagerAdapter gives its pages, so a page surviving in the
      // child fragment manager is looked up by position.
      StatisticsGroupFragment fragment = (StatisticsGroupFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
      if (fragment == null) {
        fragment = (StatisticsGroupFragment) Fragment.instantiate(getActivity(), StatisticsGroupFragment.class.getName());
      }
      fragment.setMode(i);
      StatisticFragments.add(fragment);
    }

    // The adapter gets the list itself, so getCount is 3 and position i returns the fragment built
    // with mode i.
    mPagerAdapter  = new PagerAdapter(getChildFragmentManager (), StatisticFragments);

    pager = (ViewPager)v.findViewById(R.id.viewpager);
    pager.setAdapter(mPagerAdapter);
    ButtonPagerIndicator tabIndicator = (ButtonPagerIndicator) v.findViewById(R.id.pager_indicator);
    tabIndicator.setViewPager(pager);

    ((SlidingMenuActivity) getActivity()).setMenuReactsToEdge(true);

    // Because currentIndex already equals 1, the scroll listener's check will not refresh this
    // first page until the user leaves it and comes back.
    pager.setCurrentItem(currentIndex);

    tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 means the pager rests on a page, and the index check stops repeated
        // refreshes while it stays there. For example, swiping from page 1 to page 2 reports
        // nonzero offsets, then offset 0 at position 2, so currentIndex becomes 2 and page 2
        // refreshes once without a request.
        if (positionOffset == 0 && currentIndex != position) {
          currentIndex=position;
          StatisticFragments.get(position).refresh(getActivity(), false);
        }
      }

      @Override
      public void onPageSelected(int position) {
      }
    });

    setupClickListeners(v);

    return v;
  }

  private void setupClickListeners(View v) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregister in onPause.
    Utils.registerReceiver(mIntentBroadcastReceiver, INTENTS, getActivity());
    refresh(getActivity(), false);
  }

  @Override
  public void onPause() {
    super.onPause();
    Utils.unregisterReceiver(mIntentBroadcastReceiver, getActivity());
  }

  @Override
  public void refresh(Context context, boolean issue_request) {
    // Only sets the nav bar title; issue_request does not change what happens here.
    setNavBarTitle(R.string.fragment_title_statistics_groups, true, false, true);
  }

  void showStatRanking(int string_id) {
    Bundle bundle = new Bundle();
    bundle.putInt("bundle_string_res_id", string_id);
    // Pushes StatisticRankingFragment, passing the string resource id under "bundle_string_res_id"
    // for it to read.
    Utils.setFragment(StatisticRankingFragment.class, bundle, true, this);
  }

  private class PagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are looked up through the enclosing fragment's resources when the adapter is built,
     * which happens in onCreateView.
     */
    protected final String[] CONTENT = new String[] {
        getResources().getString(R.string.group_stats_page_name_defense),
        getResources().getString(R.string.group_stats_page_name_attack),
        getResources().getString(R.string.group_stats_page_name_foul)};

    private List<StatisticsGroupFragment> fragments;


    public PagerAdapter(FragmentManager fm, List<StatisticsGroupFragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
      return this.fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The modulo keeps any position within the three titles; with three pages, positions 0 to 2
      // map straight to CONTENT[0] to CONTENT[2].
      return CONTENT[position % CONTENT .length];
    }

    @Override
    public int getCount() {
      return this.fragments.size();
    }
  }

  private BroadcastReceiver mIntentBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Checks for a null action before comparing, so an intent without an action is ignored.
      if (action != null && action.equals("uk.co.cyterex.premierleague.services.MigrateService.NEW_DATA")) {
        refresh(context, true);
        // Only the page on screen refreshes with a request; the other pages refresh without one
        // when the user scrolls to them.
        StatisticFragments.get(currentIndex).refresh(context, true);
      }
    }
  };

  @Override
  protected String getCanonicalName() {
    return StatisticsGroupsFragment.class.getName();
  }

  @Override
  protected String[] getTweetInitialTextArray() {
    return new String[] { "#BPL" };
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
    return "Statistics";
  }

  @Override
  public void setPagerHeight(int height, Fragment caller, int tag) {
    // Pages report their own heights, but only the current page or a caller passing null resizes
    // the pager, so a page off screen cannot change its height.
    if (caller == null || caller == StatisticFragments.get(currentIndex)) {
      ViewGroup.LayoutParams params = pager.getLayoutParams();
      params.height = height;
      pager.setLayoutParams(params);
    }
  }
}
