/*
 * Builds a grid of statistic cells. A Builder collects entries of value, description and type;
 * build inflates one cell per entry, fills it according to its type and packs the cells into
 * horizontal rows of a fixed column count inside a vertical FootballStatisticsView. Each cell's
 * background and padding depend on its column and on whether it sits in the last row: columns 0, 1
 * and 2 get left, center and right styles, and any higher column gets only the center background.
 * Values are cast by their declared type, so INTEGER and PERCENT need an Integer and FLOAT needs a
 * Double, or a ClassCastException follows. Building with no entries returns null instead of an
 * empty view.
 */
package uk.co.cyterex.premierleague.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.utils.RobotoTV;

public class FootballStatisticsView extends LinearLayout {

    public FootballStatisticsView(Context context) {
        super(context);

        init();
    }

    public FootballStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the one-argument constructor that createGrid uses. It gives the view full width,
     * stacks rows vertically and clears the padding.
     */
    private void init() {
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
    }

    public static class Builder {
        private Context mContext;
        private int mColumnNumber;
        private List<StatsData> mEntryList;

        /**
         * Shared by every Builder. It formats numbers with exactly one decimal digit and uses '.'
         * as the decimal separator whatever the default locale is. For example, 2.0 becomes "2.0",
         * and 1.25 becomes "1.2" under DecimalFormat's default half-even rounding.
         */
        private static DecimalFormat sFormater;
        static {
            sFormater = (DecimalFormat)DecimalFormat.getNumberInstance();
            sFormater.setMinimumFractionDigits(1);
            sFormater.setMaximumFractionDigits(1);
            DecimalFormatSymbols custom = new DecimalFormatSymbols();
            custom.setDecimalSeparator('.');
            sFormater.setDecimalFormatSymbols(custom);
        }

        /**
         * col is the number of cells per row; only columns 0 to 2 get their own left, center and
         * right styles.
         */
        public Builder(Context ctx, int col) {
            mContext = ctx;
            mColumnNumber = col;
            mEntryList = new ArrayList<>();
        }

        /**
         * Returns this so calls can be chained. Entries keep their insertion order, which fills
         * the grid left to right and then top to bottom.
         */
        public Builder add(Object value, String desc, StatsData.Type t) {
            addItem(new StatsData(value, desc, t));
            return this;
        }

        public FootballStatisticsView build() {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            return createGrid(inflater);
        }

        private FootballStatisticsView createGrid(LayoutInflater inflater) {
            // Without entries this returns null, so callers must check the result before adding it
            // to a layout.
            if (mEntryList == null || mEntryList.size() == 0) return null;

            FootballStatisticsView table = new FootballStatisticsView(mContext);

            // counter is the column of the next cell within the current row; rowIndexer is the
            // 1-based number of the row being filled.
            int counter = 0;
            int rowIndexer = 1;
            LinearLayout row = createRowView();

            // Number of rows, the last one possibly partial; with 7 entries and 3 columns it is 3,
            // so only cells in row 3 get bottom backgrounds. A column count of 0 with entries
            // throws ArithmeticException here.
            int rowNumbers = (mEntryList.size() + mColumnNumber - 1) / mColumnNumber;
            for (StatsData s: mEntryList) {
                View v = inflater.inflate(R.layout.view_stats_cell, null);
                // Each cell has weight 1 inside its horizontal row, so the cells of a full row
                // share its width equally.
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        1f
                ));

                setContent(v, s);
                // rowIndexer == rowNumbers is true only for cells placed in the final row, whether
                // that row is full or partial.
                setProperties(v, counter, rowIndexer == rowNumbers);

                row.addView(v);

                // When a row reaches mColumnNumber cells it is added and a fresh one is started.
                // With 7 entries and 3 columns, two rows of 3 are added here and the seventh cell
                // is still pending.
                if (++counter == mColumnNumber) {
                    table.addView(row);
                    row = createRowView();
                    counter = 0;
                    rowIndexer++;
                }
            }

            // A partial last row is added here. When the entries fill the rows exactly, counter is
            // 0 and the spare empty row is dropped.
            if (counter != 0) {
                table.addView(row);
            }

            return table;
        }

        private LinearLayout createRowView() {
            LinearLayout row = new LinearLayout(mContext);
            row.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));

            row.setOrientation(HORIZONTAL);
            row.setPadding(0, 0, 0, 0);

            return row;
        }

        private void setContent(View v, StatsData data) {
            RobotoTV txtDesc = (RobotoTV)v.findViewById(R.id.txt_desc);
            RobotoTV txtValue = (RobotoTV)v.findViewById(R.id.txt_value);

            txtDesc.setText(data.desc);

            // The value is cast according to its declared type. PERCENT shows the integer and
            // reveals a separate percent-sign view rather than adding '%' to the text. UNDEFINED
            // shows "0" whatever the value is.
            switch (data.type) {
                case INTEGER: txtValue.setText(String.valueOf((Integer)data.value)); break;
                case FLOAT: txtValue.setText(sFormater.format((Double) data.value)); break;
                case PERCENT:
                    v.findViewById(R.id.txt_value_percent).setVisibility(View.VISIBLE);
                    txtValue.setText(String.valueOf((Integer)data.value)); break;
                default: txtValue.setText("0"); break;
            }
        }

        /**
         * position is the column index. Column 0 gets the outer left padding on its left side,
         * column 2 gets it on its right side, and column 1 has the plain horizontal padding on its
         * left and none on its right. All three use the horizontal padding dimension as their
         * bottom padding.
         */
        private void setProperties(View v, int position, boolean isBottom) {
            switch (position) {
                case 0:
                    v.setBackgroundResource(isBottom ? R.drawable.bg_stats_cell_bottom_left : R.drawable.bg_stats_cell_left);
                    v.setPadding((int)mContext.getResources().getDimension(R.dimen.stats_cell_left_horizontal_padding), (int)mContext.getResources().getDimension(R.dimen.stats_cell_vertical_padding),
                            0, (int)mContext.getResources().getDimension(R.dimen.stats_cell_horizontal_padding));
                    break;

                case 1:
                    v.setBackgroundResource(isBottom ? R.drawable.bg_stats_cell_bottom_center : R.drawable.bg_stats_cell_center);
                    v.setPadding((int)mContext.getResources().getDimension(R.dimen.stats_cell_horizontal_padding), (int)mContext.getResources().getDimension(R.dimen.stats_cell_vertical_padding),
                            0, (int)mContext.getResources().getDimension(R.dimen.stats_cell_horizontal_padding));
                    break;

                case 2:
                    v.setBackgroundResource(isBottom ? R.drawable.bg_stats_cell_bottom_right : R.drawable.bg_stats_cell_right);
                    v.setPadding((int)mContext.getResources().getDimension(R.dimen.stats_cell_horizontal_padding), (int)mContext.getResources().getDimension(R.dimen.stats_cell_vertical_padding),
                            (int)mContext.getResources().getDimension(R.dimen.stats_cell_left_horizontal_padding), (int)mContext.getResources().getDimension(R.dimen.stats_cell_horizontal_padding));
                    break;

                default: v.setBackgroundResource(R.drawable.bg_stats_cell_center); break;
            }
        }

        private void addItem(StatsData data) {
            mEntryList.add(data);
        }

        /**
         * Holder for one cell; its value must match its type, as the casts in setContent require.
         */
        public static class StatsData {
            public enum Type { INTEGER, FLOAT, PERCENT, UNDEFINED }

            public Object value;
            public String desc;
            public Type type;

            public StatsData(Object value, String desc, Type t) {
                this.value = value;
                this.desc = desc;
                this.type = t;
            }
        }
    }
}
