// Stand-in for the Answers analytics kit (crash-reporting kit): keeps logged events in memory and writes them to logcat; sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {
    private final List<AnswersEvent> events = new ArrayList<>();

    /** The kit Fabric was started with, or null before Fabric.with. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    public void logLogin(LoginEvent event) {
        record(event);
    }

    public void logSignUp(SignUpEvent event) {
        record(event);
    }

    private synchronized void record(AnswersEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        events.add(event);
        Log.i("Answers", event.getEventName() + " " + event.attributes);
    }
}
