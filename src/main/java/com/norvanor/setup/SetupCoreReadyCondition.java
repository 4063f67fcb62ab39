/*
 * A Condition that reports whether the app core is ready and, once it is, routes the setup screen
 * by login state. test returns false while the background state is off or
 * BbmdsModel.isUpinAllowed() is false. Otherwise it reads the auth state from the presenter's app,
 * acts on it through the presenter's navigator, settings, userManager and tracker, and returns
 * true. Because it works through the presenter's package fields, those must be populated before
 * test runs.
 */
package com.norvanor.setup;

import com.norvanor.adapters.trackers.events.AuthenticationEvents;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;

/**
 * Wait for core to be ready seting up the necessary UI
 */
/* package */ final class SetupCoreReadyCondition implements Condition
{
    final SetupPresenter presenter;

    /* package */ SetupCoreReadyCondition(SetupPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public final boolean test()
        throws ObservableException
    {
        boolean coreReady = presenter.app.backgroundState.get().booleanValue() && BbmdsModel.isUpinAllowed();
        if (!coreReady)
        {
            Logger.infoWithClass("openBbmApplication core hasn't been initialized yet", getClass(), new Object[0]);
            return false;
        }
        ServiceLayer.AuthState loginState = presenter.app.getSettingsState();
        Logger.infoWithClass("onCoreReady loginState= " + loginState, presenter.getClass(), new Object[0]);
        // Switching on an enum throws NullPointerException if getSettingsState returns null.
        switch (loginState)
        {
            default: break;
            case PENDING:
                presenter.navigator.showProgress();
                break;
            case UNKNOWN:
                presenter.navigator.showProgress();
                break;
            case AUTHORIZED:
                // AUTHORIZED clears the dirty flag and NO_USER_ACCOUNT sets it; PENDING, UNKNOWN
                // and NOT_AUTHORIZED leave it unchanged.
                presenter.settings.dirty = false;
                presenter.navigator.showProgress();
                break;
            // Only this state requests install attribution and records the authentication entrance
            // event, both before the sign-up screen is opened.
            case NO_USER_ACCOUNT:
                presenter.settings.dirty = true;
                presenter.userManager.requestAttributionInstall();
                presenter.tracker.initialize(AuthenticationEvents.buildEvent(AuthenticationEvents.AuthStep.ENTRANCE));
                presenter.navigator.showSignUp();
                break;
            case NOT_AUTHORIZED:
                presenter.navigator.showNotAuthorized();
        }
        // True for every state once the core is ready, including states that fall to default and
        // trigger no navigation.
        return true;
    }
}
