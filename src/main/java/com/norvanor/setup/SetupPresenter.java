package com.norvanor.setup;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.ads.AdsModel;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

/**
 * Handle business logic for the setup flow
 */
public final class SetupPresenter
{
    /* package */ Alaskaki app;

    /* package */ BbmdsModel appCore;

    /* package */ PreferenceStore settings;

    /* package */ SetupNavigation.Navigator navigator;

    /* package */ EventTracker tracker;

    /* package */ AdsModel userManager;

    /**
     * navigator is not set here. It must be assigned before SetupCoreReadyCondition runs, or the switch
     * throws.
     */
    public SetupPresenter(Alaskaki app, BbmdsModel core, PreferenceStore settings, EventTracker tracker, AdsModel userManager)
    {
        this.app = app;
        this.appCore = core;
        this.settings = settings;
        this.tracker = tracker;
        this.userManager = userManager;
    }

}
