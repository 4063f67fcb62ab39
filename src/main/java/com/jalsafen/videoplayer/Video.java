package com.jalsafen.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to play: its kind, id, stream url, optional ad tag and duration in seconds. Parcelable so
 * it can travel in an Intent and in the view's saved state.
 */
public class Video implements Parcelable {
    public enum Type {
        LIVE_STREAMING_HLS, VOD_HLS, NORMAL_VIDEO
    }

    public final Type type;
    public final long id;
    public final String url;
    public final String adsTag;
    public final int duration;

    public Video(Type type, long id, String url, String adsTag, int duration) {
        this.type = type;
        this.id = id;
        this.url = url;
        this.adsTag = adsTag;
        this.duration = duration;
    }

    protected Video(Parcel in) {
        this(Type.values()[in.readInt()], in.readLong(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(adsTag);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
