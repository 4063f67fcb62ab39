package com.norvanor.setup;

/**
 * Progress of the setup flow that SetupManager holds; the flow keeps its state in SetupManager's
 * screens, so this carries nothing of its own.
 */
public final class SetupProgress {
}
