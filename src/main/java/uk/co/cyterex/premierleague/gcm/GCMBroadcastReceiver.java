package uk.co.cyterex.premierleague.gcm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The GCM library handles the intent first; the toast then shows its "notification" extra,
        // null for a message without extras.
        super.onReceive(context, intent);
        String newMessage = intent.getStringExtra("notification");
        Toast.makeText(context, "Message from GCM: " +newMessage, Toast.LENGTH_LONG).show();
    }
}
