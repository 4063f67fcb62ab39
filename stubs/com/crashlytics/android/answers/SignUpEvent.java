// Stand-in for the Answers SignUp event (crash-reporting kit): records whether it succeeded.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", Boolean.toString(success));
        return this;
    }

    @Override
    public String getEventName() {
        return "SignUp";
    }
}
