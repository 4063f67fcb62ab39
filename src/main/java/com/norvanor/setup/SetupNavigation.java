package com.norvanor.setup;

/**
 * Navigation callbacks for the setup flow
 */
public final class SetupNavigation
{
    /**
     * SetupCoreReadyCondition calls one of these for each login state it handles.
     */
    public interface Navigator
    {
        void showProgress();

        void showNotAuthorized();

        void showSignUp();
    }

}
