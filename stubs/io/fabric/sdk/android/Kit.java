// Stand-in for the Fabric kit base class (crash reporting): a kit the app hands to Fabric.with; it reports nothing anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
