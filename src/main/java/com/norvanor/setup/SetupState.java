package com.norvanor.setup;

import com.norvanor.Alaskaki;
import com.norvanor.util.Stopwatch;
import com.norvanor.util.UiUtils;

public final class SetupState
{
    private final int pageLimit = 1000;

    public static final long defaultDelay = UiUtils.DEFAULT_TIMEOUT_MILLIS;

    SetupContract.SetupView view;
    Stopwatch stopwatch;
    long startTime;
    boolean done;
    boolean ready;
    boolean userInteracted;
    boolean uploadPromptAnswered;

    /**
     * Returns the current setup configuration state.
     */
    public static SetupScreenState getSetupConfig()
    {
        return Alaskaki.getInstance().getSetupState().activeScreenSource.get().state;
    }

    /*
     * True when done, or when less than one second has passed since startTime.
     */
    public final boolean isBusy()
    {
        // startTime 0 means no start was recorded. With startTime 10000, the state is busy at
        // 10800 and not busy at 11000.
        return this.done || this.startTime != 0L && System.currentTimeMillis() - this.startTime < 1000L;
    }
}
