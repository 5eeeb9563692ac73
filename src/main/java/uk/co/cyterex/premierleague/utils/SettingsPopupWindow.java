/*
 * Fills a popup with the settings layout and wires its OK button. A tap saves a
 * settings-popup-confirmed flag in the app preferences, then closes the popup. The base class
 * supplies the inflater and calls onCreateView.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;

public class SettingsPopupWindow extends FootballPopupWindow {

    public SettingsPopupWindow(Context context, int layoutResourceId, int width, int height,
			boolean focusable) {
		super(context, width, height, focusable);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View convertedView = inflater.inflate(R.layout.lay_popup_settings, null);

        convertedView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App app = (App) v.getContext().getApplicationContext();
				// The flag is saved before the popup closes.
				app.getAppPreferences().setSettingsPopupCommit(true);
				dissmis();
			}
		});

        return convertedView;
    }

}
