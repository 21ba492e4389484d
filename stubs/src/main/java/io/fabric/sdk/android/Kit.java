// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served): a reporting kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
