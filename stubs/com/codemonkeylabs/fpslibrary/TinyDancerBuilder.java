// Stand-in for TinyDancer's builder (frame-rate meter for debugging): holds no settings, shows nothing.
package com.codemonkeylabs.fpslibrary;

public final class TinyDancerBuilder {
    TinyDancerBuilder() {
    }
}
