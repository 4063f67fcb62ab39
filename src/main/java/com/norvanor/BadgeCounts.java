package com.norvanor;

/**
 * The application-wide model that Alaskaki creates once its data models exist; callers read it
 * through Alaskaki.getAppModel(), which is null before then.
 */
public final class BadgeCounts {
}
