/*
 * Shows a centered horizontal row of result badges, one inflated view per match, each with a
 * letter and color taken from the Type enum. The counting constructor or addSubViews creates the
 * badges blank, as UNDEFINED. updateResultAtPosition later restyles one badge, and getResultType
 * maps a pair of scores to a Type.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.utils.RobotoTV;

public class MatchResultWidget extends LinearLayout {
    private LayoutInflater mInflater;

    /**
     * counter is the number of badges. init must run before addSubViews because it sets the
     * inflater that addSubViews uses.
     */
    public MatchResultWidget(Context context, int counter) {
        super(context);

        init();
        addSubViews(counter);
    }

    public MatchResultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());

        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ));

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        setPadding(0,
                (int)getResources().getDimension(R.dimen.form_match_result_margin_top), 0,
                (int)getResources().getDimension(R.dimen.form_match_result_margin_bottom));
    }

    public void addSubViews(int counter) {
        // Existing badges are removed first, so calling this again resets the row to counter blank
        // badges.
        removeAllViews();

        for (int i = 0; i < counter; ++i) {
            View v = mInflater.inflate(R.layout.view_match_result, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ));
            setupView(v, Type.UNDEFINED);
            addView(v);
        }
    }

    public void updateResultAtPosition(int position, Type type) {
        // getChildAt gives null for an index outside the children, and such a position is ignored.
        View v = getChildAt(position);

        if (v != null) {
            setupView(v, type);
        }
    }

    private void setupView(View v, Type type) {
        // The same hex color is parsed for both the bar and the text, so each badge has a single
        // color per result.
        v.findViewById(R.id.view_result).setBackgroundColor(Color.parseColor(type.color));
        ((RobotoTV)v.findViewById(R.id.txt_result)).setTextColor(Color.parseColor(type.color));
        ((RobotoTV)v.findViewById(R.id.txt_result)).setText(type.desc);
    }

    /**
     * Compares from the home side: 2-1 gives WIN, 0-3 gives LOSS and 1-1 gives DRAW. The three
     * comparisons cover every pair of ints, so UNDEFINED is never returned.
     */
    public static Type getResultType(int homeResult, int guestResult) {
        Type t = Type.UNDEFINED;

        if (homeResult < guestResult) t = Type.LOSS;
        else if (homeResult > guestResult) t = Type.WIN;
        else if (homeResult == guestResult) t = Type.DRAW;

        return t;
    }

    public enum Type {
        LOSS("L", "#CD3333"),
        WIN("W", "#71A342"),
        DRAW("D", "#808080"),
        /**
         * Empty text and white color mark a badge that has no result yet.
         */
        UNDEFINED("", "#FFFFFF");

        private String desc;
        private String color;
        Type(String desc, String color) {
            this.desc = desc;
            this.color = color;
        }
    }
}
