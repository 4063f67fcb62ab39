package com.norvanor

class ThresholdCheck {
    companion object {
        @JvmStatic
        fun isBelowThreshold(): Boolean {
            // True only while the accepted terms and privacy version is below 3.
            return Alaskaki.getSetupConfig().getMostRecentAcceptedTermsAndPrivacyUpdateVersion() < 3
        }
    }
}
