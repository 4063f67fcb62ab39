// Stand-in for ExoPlayer 1.x (no registry serves it): reads the resource at a URI.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface UriDataSource {
    /** Opens the resource at uri; the caller closes the stream. */
    InputStream open(Uri uri) throws IOException;
}
