// Stand-in for Fabric's Kit type (Fabric is not served here): a plain crash-reporting stand-in.
package io.fabric.sdk.android;

public abstract class Kit {
}
