/*
 * Listens for media-player broadcasts and turns them into now-playing updates for the data model.
 * register() installs a MetadataReceiver for a fixed set of player actions, but only while the
 * data model reports the now-playing message as enabled; unregister() removes it and clears the
 * now-playing flag. Each broadcast is parsed into a TrackInfo holding artist, track, duration and
 * play state. The static currentTrack remembers the last song, so a repeat of the same artist and
 * track only updates its state. publishTrackState() reads currentTrack and sends a
 * NowPlayingUpdate request and the playing flag to the data model.
 */
package com.norvanor.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvanor.Alaskaki;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;

public final class MusicTrackMonitor
{
    /**
     * Parses each player intent and updates the shared currentTrack before publishing it. Intents
     * without a complete artist/track pair under either naming scheme are ignored.
     */
    private final class MetadataReceiver extends BroadcastReceiver
    {

        private MetadataReceiver()
        {
        }

        /**
         * register() uses this constructor; the byte argument is ignored and only selects this
         * overload.
         */
        MetadataReceiver(byte byte0)
        {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Stays null when no playing extra is present, which hands the play-state decision to
            // the action-based branch below.
            Object playing = null;
            Logger.debug("SWILT - detect change");
            if (intent != null)
            {
                try
                {
                    // Only intents with both lower-case artist and track extras, or both
                    // upper-case ARTIST_NAME and TRACK_NAME extras, go on. A mixed pair such as
                    // artist with TRACK_NAME is skipped.
                    if (intent.hasExtra("artist") && intent.hasExtra("track") || intent.hasExtra("ARTIST_NAME") && intent.hasExtra("TRACK_NAME"))
                    {
                        String artist = "";
                        // The lower-case key wins when both schemes are present. getStringExtra
                        // can still yield null, which the TrackInfo constructor turns into an
                        // empty string.
                        if (intent.hasExtra("artist"))
                        {
                            artist = intent.getStringExtra("artist");
                        } else
                        if (intent.hasExtra("ARTIST_NAME"))
                        {
                            artist = intent.getStringExtra("ARTIST_NAME");
                        }
                        String track = "";
                        if (intent.hasExtra("track"))
                        {
                            track = intent.getStringExtra("track");
                        } else
                        if (intent.hasExtra("TRACK_NAME"))
                        {
                            track = intent.getStringExtra("TRACK_NAME");
                        }
                        // Players send the duration as a number or a string, so it is read raw and
                        // toDurationMillis normalizes it. A missing extra gives the 240000 ms
                        // default.
                        Object durationValue;
                        if (intent.hasExtra("duration"))
                        {
                            durationValue = intent.getExtras().get("duration");
                        } else
                        if (intent.hasExtra("trackLength"))
                        {
                            durationValue = intent.getExtras().get("trackLength");
                        } else
                        {
                            durationValue = null;
                        }
                        long duration = MusicTrackMonitor.toDurationMillis(durationValue);
                        // The keys are checked in the order playing, isplaying, isPlaying; the
                        // first key present decides, even if a later one disagrees.
                        if (intent.hasExtra("playing"))
                        {
                            playing = intent.getExtras().get("playing");
                        } else
                        if (intent.hasExtra("isplaying"))
                        {
                            playing = intent.getExtras().get("isplaying");
                        } else
                        if (intent.hasExtra("isPlaying"))
                        {
                            playing = intent.getExtras().get("isPlaying");
                        }
                        boolean isPlaying;
                        // Sony players carry no playing extra; the action tells whether a track started
                        if (playing == null && intent.getAction().contains("sonyericsson"))
                        {
                            isPlaying = intent.getAction().equals("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
                        } else
                        if (playing != null)
                        {
                            // A Boolean is used as is. A String counts as playing only for true or
                            // playing in any letter case, so "PLAYING" gives true and "paused"
                            // gives false. Any other type means not playing.
                            if (playing instanceof Boolean)
                            {
                                isPlaying = ((Boolean)playing).booleanValue();
                            } else
                            if (playing instanceof String)
                            {
                                String state = (String)playing;
                                isPlaying = state.equalsIgnoreCase("true") || state.equalsIgnoreCase("playing");
                            } else
                            {
                                isPlaying = false;
                            }
                        } else
                        {
                            isPlaying = false;
                        }
                        // Equality uses only artist and track, so a new duration or play state for
                        // the same song still matches currentTrack.
                        TrackInfo trackinfo = new TrackInfo(artist, track, duration);
                        if (currentTrack != null && currentTrack.equals(trackinfo))
                        {
                            if (currentTrack.equals(trackinfo))
                            {
                                currentTrack.playing = isPlaying;
                                if (duration > 0L)
                                {
                                    currentTrack.durationMillis = duration;
                                }
                                publishTrackState();
                                // After a stop is published, the track is forgotten unless the
                                // intent's playstate says paused. A later broadcast after a pause
                                // updates the old entry; one after a stop starts a new entry.
                                if (!currentTrack.playing && MusicTrackMonitor.isNotPaused(intent))
                                {
                                    currentTrack = null;
                                }
                            }
                        } else
                        {
                            // A different song, or the first one seen, replaces currentTrack and
                            // is published with its own play state.
                            currentTrack = trackinfo;
                            trackinfo.playing = isPlaying;
                            publishTrackState();
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Any failure while reading the intent is logged and the broadcast is dropped;
                    // an example is a null action when no playing extra is present.
                    Logger.error("SWILT error", exception);
                }
            }
        }
    }

    /**
     * A mutable record of one song. artist and track are never null after construction. equals and
     * hashCode ignore duration and play state, so two reports of the same song compare equal.
     */
    private final class TrackInfo
    {
        String artist;
        long durationMillis;
        boolean playing;
        String track;

        public TrackInfo(String artistName, String trackName, long duration)
        {
            artist = "";
            track = "";
            playing = false;
            String resolvedArtist;
            if (artistName == null)
            {
                resolvedArtist = "";
            } else
            {
                resolvedArtist = artistName;
            }
            artist = resolvedArtist;
            if (trackName == null)
            {
                trackName = "";
            }
            track = trackName;
            durationMillis = duration;
        }

        @Override
        public final int hashCode()
        {
            // Consistent with equals, because only artist and track take part.
            return artist.hashCode() * 11 + track.hashCode();
        }

        @Override
        public final boolean equals(Object obj)
        {
            boolean equal = true;
            if (this != obj)
            {
                if (obj == null || getClass() != obj.getClass())
                {
                    return false;
                }
                TrackInfo other = (TrackInfo) obj;
                equal = artist.equals(other.artist) && track.equals(other.track);
            }
            return equal;
        }
    }


    /**
     * 240000 ms is four minutes, the same value that toDurationMillis returns as its literal
     * fallback.
     */
    private final long defaultDuration = 240000L;
    private final String artistExtra = "artist";
    private final String trackExtra = "track";
    private final String durationExtra = "duration";
    private final String trackLengthExtra = "trackLength";
    private final String playingValue = "playing";
    private final String pausedValue = "paused";
    private final String isPlayingExtra = "isPlaying";
    private final String isPlayingLowerExtra = "isplaying";
    private final String playStateExtra = "playstate";
    private final String trackNameExtra = "TRACK_NAME";
    private final String artistNameExtra = "ARTIST_NAME";
    /**
     * Static, so it is shared by every monitor and read by the static publishTrackState. It is
     * null until the first matching broadcast and again after a stop; publishTrackState
     * dereferences it and so needs it set.
     */
    static TrackInfo currentTrack;
    private final Context context;
    /**
     * True only after registerReceiver has succeeded; register() uses it to skip registering
     * twice.
     */
    private boolean registered;
    private MetadataReceiver receiver;

    public MusicTrackMonitor(Context context)
    {
        registered = false;
        this.context = context;
    }

    /**
     * Numbers are truncated through longValue and strings are parsed as decimal. For example,
     * 215.7 gives 215 and "abc" gives 240000. Null and any other type also give 240000.
     */
    static long toDurationMillis(Object value)
    {
        long duration;
        duration = 240000L;
        if (value != null)
        {
            if (value instanceof Number)
            {
                return ((Number)value).longValue();
            }
            if (value instanceof String)
            {
                try
                {
                    duration = Long.parseLong((String)value);
                }
                catch (NumberFormatException e)
                {
                    return 240000L;
                }
            }
        }
        return duration;
    }

    /**
     * Returns false only when the playstate extra is the String "paused". A missing extra, another
     * string or a non-string value all return true.
     */
    static boolean isNotPaused(Intent intent)
    {
        if (intent.hasExtra("playstate"))
        {
            try
            {
                if (intent.getExtras().get("playstate") instanceof String)
                {
                    String state = intent.getStringExtra("playstate");
                    if (state != null && !state.isEmpty() && state.equals("paused"))
                    {
                        return false;
                    }
                }
            }
            catch (ClassCastException classcastexception)
            {
                // an unreadable play state counts as not paused
            }
        }
        return true;
    }

    /**
     * A playing track is sent as a NowPlayingUpdate only when its artist and track are non-empty
     * and its duration is positive. A stopped track only clears the now-playing flag. A playing
     * track that lacks any of those fields publishes nothing.
     */
    protected static void publishTrackState()
    {
        boolean flag;
        if (!currentTrack.artist.isEmpty() && !currentTrack.track.isEmpty() && currentTrack.durationMillis > 0L)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (flag && currentTrack.playing)
        {
            // The request takes its arguments in the order artist, duration, track, unlike the
            // TrackInfo constructor.
            Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.NowPlayingUpdate(currentTrack.artist, currentTrack.durationMillis, currentTrack.track));
            Logger.info((new StringBuilder("SWILT - ")).append(currentTrack.artist).append(", ").append(currentTrack.track).append(", ").append(currentTrack.durationMillis).toString());
            Alaskaki.getDataModel().setNowPlaying(currentTrack.playing);
            Logger.debug((new StringBuilder("SWILT - state change to ")).append(currentTrack.playing).toString());
            return;
        }
        if (!currentTrack.playing)
        {
            Alaskaki.getDataModel().setNowPlaying(currentTrack.playing);
            Logger.debug((new StringBuilder("SWILT - state change to ")).append(currentTrack.playing).toString());
            return;
        } else
        {
            return;
        }
    }

    /**
     * Does nothing when the receiver is already registered and the feature is enabled. When the
     * feature is disabled it delegates to unregister(); otherwise it releases any leftover
     * receiver and registers a new one.
     */
    public final void register()
    {
        boolean flag = Alaskaki.getDataModel().isNowPlayingMessageEnabled();
        if (!registered || !flag)
        {
            if (!flag)
            {
                unregister();
            } else
            {
                // A receiver left from an earlier attempt is released first, so at most one
                // receiver object is held.
                if (receiver != null)
                {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
                try
                {
                    receiver = new MetadataReceiver((byte)0);
                    // The filter lists the stock Android music actions plus vendor-specific player
                    // actions. Any player that broadcasts one of these with artist and track
                    // extras is picked up.
                    IntentFilter intentfilter = new IntentFilter();
                    intentfilter.addAction("com.android.music.metachanged");
                    intentfilter.addAction("com.android.music.playstatechanged");
                    intentfilter.addAction("com.android.music.playbackcomplete");
                    intentfilter.addAction("com.android.music.queuechanged");
                    intentfilter.addAction("com.hisense.music.metachanged");
                    intentfilter.addAction("com.hisense.music.playstatechanged");
                    intentfilter.addAction("com.htc.music.metachanged");
                    intentfilter.addAction("com.htc.music.playbackcomplete");
                    intentfilter.addAction("com.htc.music.playstatechanged");
                    intentfilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
                    intentfilter.addAction("com.samsung.music.metachanged");
                    intentfilter.addAction("com.samsung.sec.metachanged");
                    intentfilter.addAction("com.samsung.sec.android.metachanged");
                    intentfilter.addAction("com.samsung.MusicPlayer.metachanged");
                    intentfilter.addAction("com.sec.android.app.music.metachanged");
                    intentfilter.addAction("com.miui.player.metachanged");
                    intentfilter.addAction("com.sonyericsson.music.metachanged");
                    intentfilter.addAction("com.lge.music.metachanged");
                    intentfilter.addAction("com.lge.music.playstatechanged");
                    intentfilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
                    intentfilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
                    intentfilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
                    intentfilter.addAction("com.oppo.music.service.playstate_changed");
                    intentfilter.addAction("com.oppo.music.service.meta_changed");
                    context.registerReceiver(receiver, intentfilter);
                    // Set only after registerReceiver returns. If that call throws, the error is
                    // logged and registered stays false, so the next call tries again.
                    registered = true;
                    Logger.info("SWILT - Enabled");
                }
                catch (Exception exception)
                {
                    Logger.error("BBM-SWLIT-error in registration", exception);
                }
            }
        }
    }

    /**
     * Does nothing when no receiver is held. Otherwise the finally block clears the receiver,
     * resets registered and tells the data model nothing is playing, even if unregisterReceiver
     * throws.
     */
    public final void unregister()
    {
        if (receiver != null)
        {
            try
            {
                context.unregisterReceiver(receiver);
                Logger.info("SWILT - Disabled");
            }
            catch (Exception exception)
            {
                Logger.info("BBM-SWILT-error in removing registration - maybe already removed.");
            }
            finally
            {
                receiver = null;
                registered = false;
                Alaskaki.getDataModel().setNowPlaying(false);
            }
        }
    }

}
