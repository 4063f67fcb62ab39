// Stand-in for TinyDancer (an on-screen frame-rate meter for debugging, not served by the registries here): create() starts a builder; no meter is drawn.
package com.codemonkeylabs.fpslibrary;

public final class TinyDancer {
    private TinyDancer() {
    }

    public static TinyDancerBuilder create() {
        return new TinyDancerBuilder();
    }
}
