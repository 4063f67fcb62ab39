// Stand-in for the ads SDK's shrunk touch sample (no registry serves it): the pressure and size values
// read from a move event; null where the event had none.
package com.elvefen.android.ads.internal;

public final class MotionEventData {
    public final Long pressure;
    public final Long pressureExtra;
    public final Long size;
    public final Long sizeExtra;

    public MotionEventData(Long pressure, Long pressureExtra, Long size, Long sizeExtra) {
        this.pressure = pressure;
        this.pressureExtra = pressureExtra;
        this.size = size;
        this.sizeExtra = sizeExtra;
    }
}
