/*
 * Handles push-messaging callbacks for the app. On registration the id is saved in the user model.
 * Only when it differs from the stored one is ApiUserService started with the update-user action
 * to send it on. Unregistration clears the stored id. Each incoming message becomes a notification
 * built by NotificationHelper from its title, notification and match_id extras.
 */
package uk.co.cyterex.premierleague;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.gcm.NotificationHelper;
import uk.co.cyterex.premierleague.services.ApiUserService;

public class GCMIntentService extends GCMBaseIntentService {
    private final static String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
	    App app = (App) getApplication();
	    String notificationId = app.getUserModel().getGcmNotificationId();
	    // A missing stored id or a different one triggers the update; an identical id skips the
	    // service call.
	    if (notificationId == null || !notificationId.equals(registrationId)) {
		    app.getUserModel().setGcmNotificationId(registrationId);
		    Intent intentUser = new Intent(this, ApiUserService.class);
		    intentUser.setAction(ApiUserService.INTENT_UPDATE_USER);
		    startService(intentUser);
	    }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
	    App app = (App) getApplication();
	    app.getUserModel().setGcmNotificationId(null);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message!");
        generateNotification(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

	@Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, Intent intent) {
	    // Messages without extras produce no notification.
	    if (intent == null || intent.getExtras() == null)
		    return;
	    String title = intent.getExtras().getString("title");
	    String msg = intent.getExtras().getString("notification");
	    // match_id must be a decimal string; a missing or non-numeric value makes Integer.valueOf
	    // throw.
	    int matchId = Integer.valueOf(intent.getExtras().getString("match_id"));
	    NotificationHelper.createNotification(context, title, msg, matchId);
    }
}
