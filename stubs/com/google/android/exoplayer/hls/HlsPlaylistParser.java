// Stand-in for ExoPlayer 1.x (no registry serves it): parses the master and media playlist tags the player needs.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<>();
        int pendingBitrate = -1;
        long durationUs = 0;
        boolean ended = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                Matcher m = BANDWIDTH.matcher(line);
                // A stream entry without BANDWIDTH gets bitrate 0 here, which the default track
                // selector then skips, while ExoPlayer 1.x rejects such a playlist with a parse
                // error.
                pendingBitrate = m.find() ? Integer.parseInt(m.group(1)) : 0;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8).split(",")[0].trim();
                try {
                    durationUs += (long) (Double.parseDouble(value) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("bad #EXTINF in " + connectionUrl, e);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.startsWith("#") && pendingBitrate >= 0) {
                variants.add(new Variant(line, pendingBitrate));
                pendingBitrate = -1;
            }
        }
        if (!variants.isEmpty()) return new HlsMasterPlaylist(connectionUrl, variants);
        return new HlsMediaPlaylist(connectionUrl, durationUs, !ended);
    }
}
