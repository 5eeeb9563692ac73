/*
 * Forwards each broadcast it receives to its owning FootballActivity's onFootballIntent, after
 * logging the action. The activity registers it on resume and unregisters it on pause.
 */
package uk.co.cyterex.premierleague.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.cyterex.premierleague.utils.Utils;

public class FootballIntentReceiver extends BroadcastReceiver {
	private FootballActivity mOwner = null;

	public FootballIntentReceiver(FootballActivity mNewActivity) {
		mOwner = mNewActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.log("Intent received " + intent.getAction());

		mOwner.onFootballIntent(intent);
	}
	
}
