/*
 * Fills a popup with the lineups layout and wires its OK button. A tap records in the app
 * preferences that this popup was confirmed, then closes it through the base class. The base class
 * supplies the inflater to onCreateView, and customizeView chooses which pointer arrow is shown.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;

public class LineupsPopupWindow extends FootballPopupWindow {

    public LineupsPopupWindow(Context context, int layoutResourceId, int width, int height,
			boolean focusable) {
		super(context, width, height, focusable);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View convertedView = inflater.inflate(R.layout.lay_popup_lineups, null);

        convertedView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App app = (App) v.getContext().getApplicationContext();
				app.getAppPreferences().setLineUpsPopupCommit(true);
				dissmis();
			}
		});

        return convertedView;
    }

	public void customizeView() {
		showTopArrow(true);
		showBottomArrow(false);
	}

}
