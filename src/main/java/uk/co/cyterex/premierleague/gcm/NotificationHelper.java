/*
 * Builds a status-bar notification for one pushed match message, with a tap intent that starts
 * SplashActivity carrying the match id as an extra. The match id serves both as the PendingIntent
 * request code and as the notification id, so each match has its own tap intent and its own slot
 * in the status bar.
 */
package uk.co.cyterex.premierleague.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.activities.SplashActivity;

/**
 * Shows a pushed match message in the status bar. Tapping it opens the app on that match.
 */
public final class NotificationHelper {

	/**
	 * One notification per match: a new message for the same match replaces the shown one.
	 */
	public static void createNotification(Context context, String title, String msg, int matchId) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra(MainActivity.EXTRA_PARAM_PUSH_NOTIFICATION_MATCH_ID, matchId);
		// NEW_TASK lets the activity start from outside an existing task. CLEAR_TOP removes any
		// activities above an existing SplashActivity in that task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The match id as request code keeps the intents of different matches apart.
		// FLAG_UPDATE_CURRENT makes a repeat for the same match replace the extras of the one
		// already pending.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, matchId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes the notification from the status bar once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(matchId, notification);
	}
}
