package com.norvanor

class ThresholdCheck {
    companion object {
        @JvmStatic
        fun isBelowThreshold(): Boolean {
            // True only for levels below 3.
            return Alaskaki.getSetupConfig().getLevel() < 3
        }
    }
}
