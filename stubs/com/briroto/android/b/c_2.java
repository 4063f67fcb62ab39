// Stand-in for the location-sharing SDK: marks an object the SDK may keep in its store.
package com.briroto.android.b;

public interface c_2 {
}
