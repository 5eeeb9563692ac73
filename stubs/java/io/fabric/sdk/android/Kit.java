// Stand-in for Fabric's Kit base class (not the library): crash reporting is off, kits do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
