package com.norvanor.models

/**
 * Five mutable integer counters, all starting at zero, exposed as Java fields.
 */
class Counts {
    @JvmField var firstCount = 0
    @JvmField var secondCount = 0
    @JvmField var thirdCount = 0
    @JvmField var fourthCount = 0
    @JvmField var fifthCount = 0
}
