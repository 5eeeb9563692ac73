// Stand-in for the GCM client's broadcast receiver (not the library): it passes each intent on
// to the app's service <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is taken, unlike the real receiver, which holds one until the service has
        // handled the intent.
        context.startService(service);
    }
}
