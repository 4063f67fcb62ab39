// Stand-in for the native video renderer of calls: a viewport keeps the position and size it is given.
package com.brarovia.bbm;

public class BbmPlatformVideo {
    public static class RenderViewport {
        public float x;
        public float y;
        public float width;
        public float height;
        public int zOrder;

        public void setPositionAndSize(float x, float y, float width, float height, int zOrder) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.zOrder = zOrder;
        }
    }
}
