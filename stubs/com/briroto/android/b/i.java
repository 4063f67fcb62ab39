// Stand-in for the location-sharing SDK: one position of a share: when (ms), where (latitude, longitude), speed and heading (NaN when unknown).
package com.briroto.android.b;

public class i {
    private final long time;
    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float heading;

    public i(long time, double latitude, double longitude, float speed, float heading) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.heading = heading;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }

    public float j() {
        return heading;
    }

    public float k() {
        return speed;
    }

    public long n() {
        return time;
    }
}
