/*
 * Declares an empty class with no fields; Gson serializes it as {}.
 */
package com.norvanor.timeline

class TimelineStatusGroup
