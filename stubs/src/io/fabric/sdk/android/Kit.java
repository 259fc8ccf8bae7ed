package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not on Maven Central): a part that
 * Fabric.with() starts. The stand-in kits do nothing.
 */
public abstract class Kit {
}
