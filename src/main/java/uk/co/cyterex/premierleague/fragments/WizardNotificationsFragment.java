/*
 * Shows one notification toggle in the setup wizard and keeps its checked state in a field that
 * other code reads through isNotificationChecked. The field is seeded from the toggle's state
 * right after inflation and then follows every change through the checked-change listener. The
 * refresh methods do nothing, and no tweet text is offered.
 */
package uk.co.cyterex.premierleague.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballFragment;

public class WizardNotificationsFragment extends FootballFragment {

    private boolean isNotificationChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_wizard_notifications, container, false);

        final ToggleButton toogleButton = (ToggleButton) v.findViewById(R.id.toggle_notifications);
        toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the stored flag on every user toggle, so isNotificationChecked always
                // reflects the current switch state.
                isNotificationChecked = isChecked;
            }
        });
        // The listener fires only on changes, so the toggle's initial state is copied here;
        // without this the field would stay false even when the layout starts checked.
        setNotificationChecked(toogleButton.isChecked());

        return v;
    }

    @Override
    public void refresh(Context context, boolean request_html) {

    }

    @Override
    protected String getCanonicalName() {
        return WizardNotificationsFragment.class.getCanonicalName();
    }

    @Override
    protected void onRefreshButtonPressed() {

    }

    @Override
    protected String[] getTweetInitialTextArray() {
        // Returns null, so this screen supplies no initial tweet text.
        return null;
    }

    /**
     * @return the isNotificationChecked
     */
    public boolean isNotificationChecked() {
        return isNotificationChecked;
    }

    /**
     * @param isNotificationChecked the isNotificationChecked to set
     */
    private void setNotificationChecked(boolean isNotificationChecked) {
        this.isNotificationChecked = isNotificationChecked;
    }

    @Override
    protected boolean logEnterToFlurry() {
        return true;
    }

    @Override
    protected String getFlurryScreenName() {
        return "Wizard - notifications";
    }
}
