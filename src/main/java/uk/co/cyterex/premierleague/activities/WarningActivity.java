/*
 * Shows a fixed warning text in an info box, and its OK button closes the activity.
 */
package uk.co.cyterex.premierleague.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.utils.ImageTextBlueButton;
import uk.co.cyterex.premierleague.utils.InfoBoxWidget;

public class WarningActivity extends FootballActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_warn);

		ImageTextBlueButton okButton = (ImageTextBlueButton) findViewById(R.id.ok_button);
		InfoBoxWidget infoText = (InfoBoxWidget) findViewById(R.id.warning_message_box);

		// Both helpers skip a view that findViewById did not find, so a layout without it does not
		// crash.
		setProperText(infoText);

		setClickListener(okButton);
	}

	private void setClickListener(ImageTextBlueButton okButton) {
		if (okButton != null) {
			okButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void setProperText(InfoBoxWidget infoText) {
		if (infoText != null) {
			// Sets the text from a string resource id, not from a plain string.
			infoText.setDescriptionWithLinks(R.string.warning_act_info);
		}
	}

	@Override
	public boolean onFootballIntent(Intent intent) {
		return false;
	}

}
