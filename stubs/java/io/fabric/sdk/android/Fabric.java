// Stand-in for Fabric (not the library): with() starts nothing, crash reporting is off.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        // A new instance comes back on every call; the real with() sets up one shared instance on
        // the first call and returns it later.
        return new Fabric();
    }
}
