// Stand-in for the GCM client's registrar (not the library): there is no push service, so
// register() answers itself with an id made once on this device and kept in its preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /** Delivers a REGISTRATION intent with the device's id to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        // The sender ids are never used; the real registrar sends them to Google, which issues the
        // id.
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString(GCMBaseIntentService.EXTRA_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id).commit();
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
