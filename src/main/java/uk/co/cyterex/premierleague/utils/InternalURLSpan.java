/*
 * A clickable span tied to one BanterItem. A click finds the span's own text range in the TextView
 * and passes that text to the callback's onUrlClick. It then has the item rebuild the view's
 * spannable comment.
 */
package uk.co.cyterex.premierleague.utils;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import uk.co.cyterex.premierleague.model.api.BanterItem;
import uk.co.cyterex.premierleague.views.BanterView;

public class InternalURLSpan extends ClickableSpan {

    private BanterItem         mBanterItem      = null;
    private BanterView.BanterCallbacks mCallback        = null;

    public InternalURLSpan(BanterItem item, BanterView.BanterCallbacks callback) {
        super();
        mBanterItem = item;
        mCallback = callback;
    }

    @Override
    public void onClick(View widget) {

        if ((mCallback != null) && (mBanterItem != null)) {
        	// Requires the TextView's text to be a SpannableString; other text types fail this
        	// cast.
        	SpannableString completeText = (SpannableString) ((TextView) widget).getText();
            int start = completeText.getSpanStart(this);
            int end = completeText.getSpanEnd(this);
            
            mCallback.onUrlClick(completeText.toString().substring(start, end));
            
            mBanterItem.populateSpannableComment((TextView) widget, mCallback, true);
        }
    }
}
