// Stand-in for the Answers Login event (crash-reporting kit): records whether it succeeded.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putSuccess(boolean success) {
        attributes.put("success", Boolean.toString(success));
        return this;
    }

    @Override
    public String getEventName() {
        return "Login";
    }
}
