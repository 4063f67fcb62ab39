package com.norvanor.chat;

/**
 * A change of protection: whether protected and archiving modes are allowed, preferred or in
 * force, each enabled or disabled.
 */
public final class ProtectionUpdate {
    public enum ProtectedState {
        AllowedEnabled,
        PreferredEnabled,
        ArchivingEnabled,
        AllowedDisabled,
        PreferredDisabled,
        ArchivingDisabled
    }
}
