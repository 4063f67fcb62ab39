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
/* package */ final class SetupPresenter$1 implements Condition
{
    final SetupPresenter presenter;

    /* package */ SetupPresenter$1(SetupPresenter paramSetupPresenter)
    {
        presenter = paramSetupPresenter;
    }

    /**
     * Returns false until the core is initialized and isUpinAllowed holds. After that it
     * dispatches once on the login state and returns true.
     */
    @Override
    public final boolean test()
        throws ObservableException
    {
        boolean bool = presenter.app.backgroundState.get().booleanValue() && BbmdsModel.isUpinAllowed();
        if (!bool)
        {
            Logger.infoWithClass("openBbmApplication core hasn't been initialized yet", getClass(), new Object[0]);
            return false;
        }
        SetupPresenter localSetupPresenter = presenter;
        ServiceLayer.AuthState loginState = localSetupPresenter.app.getSettingsState();
        Logger.infoWithClass("onCoreReady loginState= " + loginState, localSetupPresenter.getClass(), new Object[0]);
        // A null loginState throws NullPointerException in the enum switch.
        switch (loginState)
        {
            // States not listed change nothing but still report the condition as met.
            default: break;
            case PENDING:
                localSetupPresenter.navigator.showProgress();
                break;
            case UNKNOWN:
                localSetupPresenter.navigator.showProgress();
                break;
            case AUTHORIZED:
                // dirty is cleared for an existing account and set before sign-up for a new one.
                localSetupPresenter.settings.dirty = false;
                localSetupPresenter.navigator.showProgress();
                break;
            case NO_USER_ACCOUNT:
                localSetupPresenter.settings.dirty = true;
                localSetupPresenter.userManager.requestAttributionInstall();
                localSetupPresenter.tracker.initialize(AuthenticationEvents.buildEvent(AuthenticationEvents.AuthStep.ENTRANCE));
                localSetupPresenter.navigator.showSignUp();
                break;
            case NOT_AUTHORIZED:
                localSetupPresenter.navigator.showNotAuthorized();
        }
        return true;
    }
}
