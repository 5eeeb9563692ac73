/*
 * Shows at most one notification row at a time: either a connection-error row saying how long ago
 * the last success was, or a row announcing a count of new tweets. Each mode inflates a fresh row
 * and replaces whatever was shown before. Each mode also wires a click on the row to the shared
 * callback. Until setCllback supplies a callback, clicks on these rows do nothing.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.utils.RobotoTV;

public class BanterNotificationView extends LinearLayout {

  /**
   * Each instance inflates its rows with the inflater of its own context.
   */
  private LayoutInflater mInflater;
  private BanterView.BanterCallbacks mCallback;

  public BanterNotificationView(Context context) {
    super(context);
    init();
  }

  public BanterNotificationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setCllback(BanterView.BanterCallbacks listener) {
    mCallback = listener;
  }

  private void init() {
    mInflater = LayoutInflater.from(getContext());
  }

  /**
   * The argument is bucketed as a number of seconds, and integer division truncates it. For
   * example, 3700 fails the under-60 and under-3600 tests but passes the under-86400 test, so the
   * hours suffix is formatted with 3700 / 3600 = 1.
   */
  public void setErroMode(long timestamp) {
    View v = mInflater.inflate(R.layout.view_match_banter_conn_error, null);
    String formatString = getResources().getString(R.string.banter_action_conn_error_time) + " ";

    if (timestamp < 60) {
      formatString += String.format(getResources().getString(R.string.banter_action_conn_error_suffix_s), String.valueOf(timestamp));
    } else if (timestamp < (60 * 60)) {
      formatString += String.format(getResources().getString(R.string.banter_action_conn_error_suffix_m), String.valueOf(timestamp / 60));
    } else if (timestamp < (60 * 60 * 24)) {
      formatString += String.format(getResources().getString(R.string.banter_action_conn_error_suffix_h), String.valueOf(timestamp / (60 * 60)));
    } else {
      formatString += String.format(getResources().getString(R.string.banter_action_conn_error_suffix_d), String.valueOf(timestamp / (60 * 60 * 24)));
    }


    ((RobotoTV) v.findViewById(R.id.tv_time)).setText(formatString);

    if (v != null) {
      v.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mCallback != null) {
            mCallback.onConnErrorClick();
          }
        }
      });
      // Clearing first keeps exactly one row in the layout, so switching between the error and
      // new-tweets modes never stacks rows.
      removeAllViews();
      addView(v);
    }
  }

  public void setNewDataMode(int count) {
    View v = mInflater.inflate(R.layout.view_match_banter_new_tweets, null);
    ((RobotoTV) v.findViewById(R.id.action_name)).setText(getResources().getString(R.string.banter_action_new_tweets, count));
    if (v != null) {
      v.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mCallback != null) {
            mCallback.onNewTweetsClick();
          }
        }
      });
      removeAllViews();
      addView(v);
    }
  }


}
