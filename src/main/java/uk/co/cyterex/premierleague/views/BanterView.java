/*
 * Shows the tweet feed as a vertical list, with a notification bar from the same layout above it.
 * A scroll listener asks the callback for more data once the user passes 80% of the loaded rows.
 * It asks again only after the user has scrolled back above that point. setCallback hands one
 * callbacks instance to this view, the notification bar and the row adapter. Until it is called,
 * scroll, row and notification events are not reported. setEntryList swaps in a new list and
 * refreshes the rows.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class BanterView extends LinearLayout {

  private ListView mListView;
  private BanterNotificationView mNotificationView;
  /**
   * Fraction of the adapter's row count that the bottom of the visible range must pass to trigger
   * onUpdateList.
   */
  private static final float BOTTOM_LIST_POSITION_PERCENT = 0.8f;
  private TweetAdapter mAdapter;
  private BanterCallbacks mCallback;

  public BanterView(Context context) {
    super(context);
    init();
  }

  public BanterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_match_banter, this);
    mNotificationView = (BanterNotificationView) findViewById(R.id.banter_notification);
    mListView = (ListView) findViewById(R.id.list_tweets);
    // The adapter starts with a null list, which it reports as zero rows until setEntryList is
    // called.
    mAdapter = new TweetAdapter(getContext(), null);
    mListView.setAdapter(mAdapter);


    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      // Keeps onUpdateList to one call per crossing of the threshold. The flag is cleared whenever
      // the visible range drops back under the threshold.
      boolean wasUnderTreshold = false;

      @Override
      public void onScrollStateChanged(AbsListView view,
                                       int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Without both an adapter and a callback, nothing is reported, including the onScroll
        // forwarding below.
        if (mAdapter != null && mCallback != null) {
          // With 50 rows, the threshold is 40.0, so first row 33 plus 8 visible rows (41) fires
          // onUpdateList once.
          if (((firstVisibleItem + visibleItemCount) > (mAdapter.getCount() * BOTTOM_LIST_POSITION_PERCENT))) {
            if (!wasUnderTreshold) {
              mCallback.onUpdateList();
              wasUnderTreshold = true;
            }
          } else {
            wasUnderTreshold = false;
          }
          mCallback.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
      }
    });
  }

  public void setCallback(BanterCallbacks listener) {
    mCallback = listener;
    // The same listener is shared with the notification bar and the adapter, so every callback
    // source reports to one place.
    mNotificationView.setCllback(listener);
    mAdapter.setCallback(listener);
  }

  public List<BanterItem> getEntryList() {
    return mAdapter.getEntryList();
  }

  public void setEntryList(List<BanterItem> list) {
    // The adapter keeps this reference and redraws.
    mAdapter.updateEntryList(list);
  }

  public void hideNotification() {
    // Emptying the bar removes whichever notification row it holds.
    mNotificationView.removeAllViews();
  }

  public void showNewTweetsNotification(int tweetCounter) {
    mNotificationView.setNewDataMode(tweetCounter);
  }

  public void showConnectionErrorNotification(long lastSuccTimestamp) {
    // A value of zero or less shows nothing and leaves any current notification as it is.
    if (lastSuccTimestamp > 0) {
      mNotificationView.setErroMode(lastSuccTimestamp);
    }
  }

  public void scrollToTop() {
    scrollToPosition(0);
  }

  public void scrollToPosition(int position) {
    mListView.smoothScrollToPosition(position);
  }

  /**
   * Static, so it cannot reach the outer view. It keeps its own copy of the callbacks, set through
   * setCallback.
   */
  private static class TweetAdapter extends BaseAdapter {

    /**
     * Holds the holder of the row currently being bound in getView. setUserInfo and
     * setReplyRetweet write through this field, so they must run only after getView assigns it.
     */
    ViewHolder mHolder;

    private LayoutInflater mInflater;
    private List<BanterItem> mEntryList;
    private BanterCallbacks mCallback;

    public TweetAdapter(Context ctx, List<BanterItem> list) {
      mInflater = LayoutInflater.from(ctx);
      mEntryList = list;
    }

    private void setCallback(BanterView.BanterCallbacks listener) {
      mCallback = listener;
    }

    public void updateEntryList(List<BanterItem> list) {
      mEntryList = list;
      notifyDataSetChanged();
    }

    public List<BanterItem> getEntryList() {
      return mEntryList;
    }

    @Override
    public int getCount() {
      return mEntryList != null ? mEntryList.size() : 0;
    }

    @Override
    public BanterItem getItem(int position) {
      return mEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are the tweets' status ids.
      return mEntryList.get(position).getStatusId();
    }

    /**
     * Installed on both the row and its message text. The row's tag is its ViewHolder, whose
     * message view carries the position; the message view's own tag is the position itself. Either
     * path yields the row position.
     */
    private OnClickListener mOnItemClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = -1;
        if (v.getTag() instanceof ViewHolder) {
          ViewHolder viewHolder = (ViewHolder) v.getTag();
          position = (Integer) viewHolder.tvMsg.getTag();
        } else {
          position = (Integer) v.getTag();
        }

        if (position != -1) {
          if (mCallback != null) {
            mCallback.onBanterItemClick(mEntryList.get(position));
          }
        }
      }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.row_banter_tweet, null);
        mHolder = new ViewHolder();
        mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
        mHolder.tvNick = (RobotoTV) convertView.findViewById(R.id.tv_nick);
        mHolder.tvMsg = (RobotoTV) convertView.findViewById(R.id.tv_msg);
        mHolder.tvTime = (RobotoTV) convertView.findViewById(R.id.tv_time);
        mHolder.tvReplyRetweet = (RobotoTV) convertView.findViewById(R.id.tv_reply_retweet);
        mHolder.viewReplyRetweet = convertView.findViewById(R.id.reply_retweet_section);
        mHolder.imgReplyRetweet = (ImageView) convertView.findViewById(R.id.icon_reply_retweet);

        // Link colours are set once, when the row is first inflated.
        mHolder.tvMsg.setLinkTextColor(convertView.getContext().getResources().getColor(R.color.match_banter_tweet_label));
        mHolder.tvMsg.setHighlightColor(convertView.getContext().getResources().getColor(R.color.match_bacnter_link_bg_pressed));

        mHolder.tvMsg.setOnClickListener(mOnItemClickListener);
        convertView.setOnClickListener(mOnItemClickListener);



        convertView.setTag(mHolder);
      } else {
        mHolder = (ViewHolder) convertView.getTag();
      }
      // The position tag is refreshed on every bind, so a recycled row reports its current
      // position when clicked.
      mHolder.tvMsg.setTag(position);


      BanterItem banterItem = getItem(position);
      // For a retweet, the name, screen name and avatar come from the original author. The
      // retweeter appears in the reply/retweet line instead.
      String authorName = banterItem.isRetweet() ? banterItem.getRetweetedUserName() : banterItem.getAuthorName();
      String authorScreenName = banterItem.isRetweet() ? banterItem.getRetweetedScreenName() : banterItem.getAuthorScreenName();
      String s = banterItem.isRetweet() ? banterItem.getRetweetedUserProfileImageUrl() : banterItem.getAuthorProfileImageUrl();
      setUserInfo(authorName, authorScreenName);
      banterItem.populateSpannableComment(mHolder.tvMsg, mCallback, true);

      setReplyRetweet(mHolder, banterItem);

      mHolder.tvTime.setText(banterItem.getTimeString());
      Utils.setImageUrl(mHolder.imgAvatar, s);

      return convertView;
    }

    private void setReplyRetweet(ViewHolder mHolder2, BanterItem banterItem) {
      // The section is hidden only when the item is neither a retweet nor a reply. A retweet takes
      // precedence over a reply when choosing the format, name and icon.
      if (!banterItem.isRetweet() && (banterItem.getInReplyToUserName() == null)) {
        mHolder.viewReplyRetweet.setVisibility(View.GONE);
      } else {
        mHolder.viewReplyRetweet.setVisibility(View.VISIBLE);

        String format = mHolder.tvReplyRetweet.getContext().getString(banterItem.isRetweet() ? R.string.banter_retweet_format : R.string.banter_in_reply_to_format);
        mHolder.tvReplyRetweet.setText(String.format(format, (banterItem.isRetweet() ? banterItem.getAuthorName() : banterItem.getInReplyToUserName())));
        mHolder.imgReplyRetweet.setImageResource(banterItem.isRetweet() ? R.drawable.banter_retweet_small_normal : R.drawable.banter_reply_small_normal);
      }
    }

    private void setUserInfo(String name, String nick) {
      // The name and screen name are formatted separately, joined with a space, and parsed as
      // HTML.
      mHolder.tvNick.setText(Html.fromHtml(mHolder.tvNick.getContext().getString(R.string.banter_user_name_format, name) + " " + mHolder.tvNick.getContext().getString(R.string.banter_screen_name_format, nick)));
    }

    static class ViewHolder {
      ImageView imgAvatar;
      RobotoTV tvNick;
      RobotoTV tvMsg;
      RobotoTV tvTime;
      RobotoTV tvReplyRetweet;
      View viewReplyRetweet;
      ImageView imgReplyRetweet;
    }

  }

  /**
   * One instance receives events from the feed's scrolling, its rows and the notification bar;
   * BanterView passes the same instance to each of them.
   */
  public interface BanterCallbacks {
    void onUrlClick(String url);

    void onUpdateList();

    void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onBanterItemClick(BanterItem item);

    void onNewTweetsClick();

    void onConnErrorClick();
  }
}
