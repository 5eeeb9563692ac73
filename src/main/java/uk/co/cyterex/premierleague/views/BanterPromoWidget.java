/*
 * Shows tweets as two linked horizontal strips: message cards on top and avatars below, both sized
 * as fractions of the screen width. Both adapters read from the widget's single item list through
 * getBanterItem, which wraps any position around the item count. setDataList swaps that list,
 * rebuilds both adapters and cross-links the two strips so their scrolling stays in sync. It also
 * registers this widget as the avatar strip's position listener. The position it reports drives
 * the centred show box, whose click hands the current item to the external listener. The sync
 * links and position listener are set only in setDataList, so setDataList has to run before the
 * strips are linked.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.utils.BanterPromoHorizontalList;
import uk.co.cyterex.premierleague.utils.BanterPromoListenerItemClicked;
import uk.co.cyterex.premierleague.utils.BanterPromoListenerPositionChanged;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public class BanterPromoWidget extends RelativeLayout implements BanterPromoListenerPositionChanged {

    /**
     * These three sizes are computed once in initWidget, before either adapter is built. The
     * adapters' layout-param fields read them when they are constructed.
     */
    int SCREEN_WIDTH = 0;
    int CHILD_TWIT_WIDTH = 0;
    int CHILD_AVATAR_WIDTH = 0;
    /**
     * Message-card height as a fraction of card width. On a 1080-pixel screen, a card is
     * (int)(1080 × 0.75) = 810 wide and (int)(810 × 0.42) = 340 high.
     */
    final float TWIT_SIZE_RATIO = 0.42f;
    final float TWIT_CHILD_RATIO = 0.75f;
    /**
     * Avatar cell side as a fraction of screen width. On a 1080-pixel screen this gives (int)(1080
     * × 0.18181819) = 196.
     */
    final float AVATAR_CHILD_RATIO = 0.18181819f;
    BanterPromoHorizontalList banterMsgs;
    BanterPromoHorizontalList banterAvatars;
    BanterPromoTopListAdapter banterMsgsAdapter;
    BanterPromoBottomListAdapter banterAvatarsAdapter;
    /**
     * Updated by positionSelected and read by the show-box click. It goes through getBanterItem,
     * so any int maps to a valid item.
     */
    int banterItemActualPosition = 0;
    List<BanterItem> mBanterItems = new ArrayList<BanterItem>();
    private Integer defaultImageResource = null;
    /**
     * Assigned by setClickListener. While it is null, the show-box click throws inside its try
     * block, and the exception is swallowed.
     */
    BanterPromoListenerItemClicked externalListener;

    public BanterPromoWidget(Context context) {
        super(context);
        initWidget();
    }

    public BanterPromoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public BanterPromoWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget();
    }

    private void initWidget() {

        SCREEN_WIDTH = Utils.getScreenWidth(getContext());
        CHILD_TWIT_WIDTH = (int) (SCREEN_WIDTH * TWIT_CHILD_RATIO);
        CHILD_AVATAR_WIDTH = (int) (SCREEN_WIDTH * AVATAR_CHILD_RATIO);


        // Passing this as the root attaches the inflated layout to the widget itself, so v is this
        // widget.
        View v = inflate(getContext(), R.layout.lay_banter_promo_widget, this);
        banterMsgs = (BanterPromoHorizontalList) v.findViewById(R.id.banter_promo_top_list);
        banterAvatars = (BanterPromoHorizontalList) v.findViewById(R.id.banter_promo_bottom_list);

        // The adapters must be created after the widths above are set, because their layout-param
        // fields are built from those widths at construction.
        banterMsgsAdapter = new BanterPromoTopListAdapter(getContext());
        banterAvatarsAdapter = new BanterPromoBottomListAdapter(getContext());

        ViewGroup.LayoutParams lparams = new LinearLayout.LayoutParams(SCREEN_WIDTH, (int) (CHILD_TWIT_WIDTH * TWIT_SIZE_RATIO));
        banterMsgs.setLayoutParams(lparams);

        ViewGroup.LayoutParams lparamsAvatars = new RelativeLayout.LayoutParams(SCREEN_WIDTH, CHILD_AVATAR_WIDTH);
        banterAvatars.setLayoutParams(lparamsAvatars);

        banterMsgs.setItemWidth(CHILD_TWIT_WIDTH);

        banterAvatars.setItemWidth(CHILD_AVATAR_WIDTH);


        banterMsgs.scrollMasterObtained();

        banterMsgs.setAdapter(banterMsgsAdapter);
        banterAvatars.setAdapter(banterAvatarsAdapter);


        // The holder is tall enough for both strips. With the 1080-pixel example, that is 196 +
        // 340 = 536.
        LayoutParams lparamsBanterWidget = new RelativeLayout.LayoutParams(SCREEN_WIDTH, CHILD_AVATAR_WIDTH + (int) (CHILD_TWIT_WIDTH * TWIT_SIZE_RATIO));
        findViewById(R.id.banter_promo_lists_holder).setLayoutParams(lparamsBanterWidget);


        // The show box is a square one avatar cell wide, centred horizontally in the widget.
        LayoutParams lparamsBanterPromoShowBox = new RelativeLayout.LayoutParams(CHILD_AVATAR_WIDTH, CHILD_AVATAR_WIDTH);
        lparamsBanterPromoShowBox.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        findViewById(R.id.banter_promo_show_box).setLayoutParams(lparamsBanterPromoShowBox);

        // Reports the item at the last position given to positionSelected. With an empty list,
        // getBanterItem returns null and the listener receives null.
        findViewById(R.id.banter_promo_show_box).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    externalListener.banterAvatarClicked(getBanterItem(banterItemActualPosition));
                } catch (Exception ignored) {
                }
            }
        });
    }

    // TODO enum me!
    public void setClickListener(final BanterPromoListenerItemClicked listener) {

        try {
            // The same listener goes to both strips, with 1 for the avatars and 0 for the
            // messages. externalListener is assigned only after both calls succeed, so a failure
            // leaves the previous listener in place.
            banterAvatars.setBanterClickListener(listener, 1);
            banterMsgs.setBanterClickListener(listener, 0);
            externalListener = listener;
        } catch (Exception ignored) {

        }
    }


    /**
     * Stores the caller's list reference, so later changes to that list are seen by both adapters
     * through getBanterItem. If any step in the try block throws, the remaining steps are skipped,
     * but the visibility below is still updated.
     */
    public void setDataList(List<BanterItem> banterItems) {
        mBanterItems = banterItems;
        try {
            Utils.log("banters setAdapter NULL");
            // null out old adapters
            banterMsgs.setAdapter(null);
            banterAvatars.setAdapter(null);

            Utils.log("new banter Adapters!");
            //  create new banterAdapters
            banterMsgsAdapter = new BanterPromoTopListAdapter(getContext());
            banterAvatarsAdapter = new BanterPromoBottomListAdapter(getContext());

            Utils.log("set banter Adapters");
            banterMsgs.setAdapter(banterMsgsAdapter);
            banterAvatars.setAdapter(banterAvatarsAdapter);

            // Each strip gets the other as its sync listener, so scrolling one can drive the
            // other.
            banterMsgs.setSyncListListener(banterAvatars);
            banterAvatars.setSyncListListener(banterMsgs);
            banterAvatars.setActualPositionListener(this);

            Utils.log("end of setDataList");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        if (mBanterItems != null && mBanterItems.size() > 0) {
            this.findViewById(R.id.banter_promo_lists_holder).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the strips' space in the layout when there is
            // nothing to show.
            this.findViewById(R.id.banter_promo_lists_holder).setVisibility(View.INVISIBLE);
        }

    }

    // Wraps the position around the item count, so the lists can scroll endlessly in both directions
    public BanterItem getBanterItem(int position) {

        int new_pos = 0;
        if (getBanterItemsCount() == 0) {
            new_pos = 0;
        } else {
            if (position < 0) {
                // For count 5 and position -7: 7 % 5 = 2, then 5 - 2 = 3, so the result is item 3.
                // The outer % handles exact multiples: for -5, 5 - 0 = 5, and 5 % 5 = 0.
                new_pos = (getBanterItemsCount() - (Math.abs(position) % getBanterItemsCount())) % getBanterItemsCount();
            } else {
                // For count 5, position 12 maps to 12 % 5 = 2.
                new_pos = position % getBanterItemsCount();
            }
        }

        // Returns null for a null or empty list. This is why callers such as the show-box click
        // and getView may receive null.
        return (mBanterItems == null || (getBanterItemsCount() == 0)) ? null : mBanterItems.get(new_pos);
    }

    public int getBanterItemsCount() {
        // A null list counts as zero items.
        return mBanterItems == null ? 0 : mBanterItems.size();
    }

    /**
     * Binds the avatar cells of the bottom strip, one square box per position, with item lookups
     * delegated to the widget's wrapping getter.
     */
    private class BanterPromoBottomListAdapter extends BanterPromoHorizontalList.Adapter {
        private LayoutInflater mInflater;
        /**
         * One params instance is shared by every cell this adapter inflates. Each box is
         * CHILD_AVATAR_WIDTH on a side.
         */
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(CHILD_AVATAR_WIDTH, CHILD_AVATAR_WIDTH);

        @Override
        public BanterItem getBanterItem(int position) {
            return BanterPromoWidget.this.getBanterItem(position);
        }

        @Override
        public int getBanterItemCount() {
            return BanterPromoWidget.this.getBanterItemsCount();
        }

        public BanterPromoBottomListAdapter(Context ctx) {
            super(ctx);
            mInflater = (LayoutInflater) BanterPromoWidget.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BanterItem bItem = getBanterItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lay_banter_promo_bottom_elem, null);
                holder = new ViewHolder();
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.banter_promo_avatar);
                holder.layAvatarHolder = (RelativeLayout) convertView.findViewById(R.id.banter_promo_bottom_holder);
                holder.imgShadeOver = (ImageView) convertView.findViewById(R.id.banter_promo_shade_over);
                holder.parent = (LinearLayout) convertView.findViewById(R.id.banter_promo_row_wrapper);

                // The size is applied only when a cell is first inflated. Recycled cells keep the
                // size they already have.
                holder.layAvatarHolder.setLayoutParams(boxParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // When the item is null (empty list), a recycled cell keeps the avatar it showed
            // before.
            if (bItem != null) {
                // For a retweet, the avatar is the original author's picture rather than the
                // retweeter's.
                String s = bItem.isRetweet() ? bItem.getRetweetedUserProfileImageUrl() : bItem.getAuthorProfileImageUrl();
                Utils.setImageUrl(holder.imgAvatar, s);
            }
            holder.layAvatarHolder.setTag(position);

            // Tagging every time keeps the holder attached, so the next recycle of this view can
            // read it back.
            convertView.setTag(holder);

            return convertView;
        }

        private class ViewHolder {
            ImageView imgAvatar;
            RelativeLayout layAvatarHolder;
            LinearLayout parent;
            ImageView imgShadeOver;
            boolean resized = false;
        }
    }

    /**
     * Binds the message cards of the top strip, each showing a title line and the tweet text, with
     * lookups delegated to the widget.
     */
    private class BanterPromoTopListAdapter extends BanterPromoHorizontalList.Adapter {
        private LayoutInflater mInflater;
        /**
         * One shared params instance gives every card the same size, CHILD_TWIT_WIDTH wide and
         * TWIT_SIZE_RATIO of that high.
         */
        LinearLayout.LayoutParams topHolderParams = new LinearLayout.LayoutParams(CHILD_TWIT_WIDTH, (int) (CHILD_TWIT_WIDTH * TWIT_SIZE_RATIO));

        @Override
        public BanterItem getBanterItem(int position) {
            return BanterPromoWidget.this.getBanterItem(position);
        }

        @Override
        public int getBanterItemCount() {
            return BanterPromoWidget.this.getBanterItemsCount();
        }

        public BanterPromoTopListAdapter(Context ctx) {
            super(ctx);
            mInflater = (LayoutInflater) BanterPromoWidget.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BanterItem bItem = getBanterItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lay_banter_promo_top_elem, null);
                holder = new ViewHolder();
                holder.layPromoTopHolder = (RelativeLayout) convertView.findViewById(R.id.banter_promo_top_holder);
                holder.txtTitle = (RobotoTV) convertView.findViewById(R.id.banter_promo_txt_title);
                holder.txtMsg = (RobotoTV) convertView.findViewById(R.id.banter_promo_txt_msg);
                holder.parent = (LinearLayout) convertView.findViewById(R.id.banter_promo_row_wrapper);
                holder.layPromoTopHolder.setLayoutParams(topHolderParams);
            } else {
                Utils.log("View", "viewHolder exists");
                holder = (ViewHolder) convertView.getTag();
            }


            try {
                // The title formats the display name and "@"-prefixed screen name into a resource
                // string and parses it as HTML. Retweets show the original author.
                holder.txtTitle.setText(Html.fromHtml(holder.txtTitle.getContext().getString(R.string.banter_promo_nick, bItem.isRetweet() ? bItem.getRetweetedUserName() : bItem.getAuthorName(), "@" + (bItem.isRetweet() ? bItem.getRetweetedScreenName() : bItem.getAuthorScreenName()))));
                holder.txtMsg.setText(Html.fromHtml(bItem.getComment()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            convertView.setTag(holder);

            return convertView;
        }

        private class ViewHolder {
            RelativeLayout layPromoTopHolder;
            LinearLayout parent;
            RobotoTV txtTitle;
            RobotoTV txtMsg;
            boolean resized = false;
        }

    }

    private void setUserInfo(String name, String nick, boolean addAtSing) {
    }

    @Override
    public void positionSelected(int position) {
        banterItemActualPosition = position;
        banterAvatars.setChildSelected(position);
    }

    public void setDefaultImageResource(Integer imageResource) {
        this.defaultImageResource = imageResource;
    }

}
